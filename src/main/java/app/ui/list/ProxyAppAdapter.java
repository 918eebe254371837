/*
 * List adapter for picking apps by package name. Each AppInfo in apps becomes a row with an icon,
 * a name and a switch that reflects whether its package is in selectedPackages. Tapping the switch
 * adds or removes the package, notifies the owning activity through the listener and redraws the
 * list. The adapter changes the set it is given in place.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.activity.ProxyAppListActivity;

import app.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProxyAppAdapter extends BaseAdapter {
    public List<AppInfo> apps = new ArrayList<>();
    public LayoutInflater inflater;
    public ListChangeListener listener;

    /**
     * Package names counted as selected. It must be non-null before a switch is tapped, because
     * the click handler adds to it and removes from it.
     */
    public Set<String> selectedPackages;

    public interface ListChangeListener {
    }

    public ProxyAppAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null apps list shows as an empty list.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps == null ? null : apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.server_list_item, parent, false);
            holder = new ViewHolder();
            holder.layout = convertView.findViewById(R.id.app_view_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.switchButton = convertView.findViewById(R.id.app_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo app = apps == null ? null : apps.get(position);
        holder.icon.setImageDrawable(app.icon);
        // Name
        holder.name.setText(app.appName);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A package counts as selected only when the set exists and contains it. Unselected rows
        // show the switch_on image and selected rows show switch_off.
        final boolean selected = selectedPackages != null && selectedPackages.contains(app.packageName);
        // Switch
        holder.switchButton.setImageResource(
                !selected
                        ? R.drawable.img_notification_switch_on
                        : R.drawable.img_notification_switch_off);

        // Captures the state at bind time, and the click toggles from it. This stays correct
        // because notifyDataSetChanged rebinds the row with the new state after every change.
        final int selectedState = selected ? 1 : 0;
        holder.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedState != 0) {
                    ProxyAppAdapter.this.selectedPackages.remove(app.packageName);
                } else {
                    ProxyAppAdapter.this.selectedPackages.add(app.packageName);
                }

                // A non-null listener must be a ProxyAppListActivity.AppSwitchListener, or the
                // cast below throws ClassCastException.
                if (ProxyAppAdapter.this.listener != null) {
                    // Let the owning activity react to the changed selection
                    ((ProxyAppListActivity.AppSwitchListener) ProxyAppAdapter.this.listener).activity.refreshSelectionState();
                }
                // Redraws every row so that each switch image and captured state match the updated
                // set.
                ProxyAppAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Child views looked up once when a row is inflated and reused for recycled rows.
     */
    public class ViewHolder {
        public RelativeLayout layout;
        public TextView name;
        public ImageView icon;
        public ImageView switchButton;
    }
}
