/*
 * Abstract list adapter that shows each ServerNode in items as a row with a flag, a localized
 * country name, an optional city, a signal icon and a highlight for the current server. getView
 * reuses rows through ViewHolder and builds the flag drawable name from the country code. It
 * scores delay and load with VpnUtils.computeScore, then compares the node with
 * manager.currentServer to pick the row background.
 */
package app.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmebex.freevpnmaster.R;

import app.vpn.ServerManager;
import app.vpn.core.server.model.ServerItem;
import app.vpn.core.server.model.ServerNode;

import app.vpn.util.VpnUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class CountryAdapter extends BaseAdapter {
    /*-********************************************************************************************
    & Defs
    /-********************************************************************************************/
    public interface SelectionCallback {
    }

    /*-********************************************************************************************
    & Data
    /-********************************************************************************************/
    public Context context;
    public LayoutInflater inflater;
    // Server items to list
    public List<ServerNode> items;
    /**
     * Reference time passed to computeScore. The first getView that finds it at zero replaces it
     * with a fixed default, which then stays for later rows.
     */
    public long timestamp;

    public SelectionCallback selectionListener;
    /**
     * Defaults to the shared ServerManager instance, whose currentServer and mode drive the
     * highlight.
     */
    public ServerManager manager = ServerManager.instance;

    /*-********************************************************************************************
    & Init
    /-********************************************************************************************/
    public CountryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // items starts empty, so the list shows no rows until it is filled.
        items = new ArrayList<ServerNode>();
    }

    /*-********************************************************************************************
    & BaseAdapter
    /-********************************************************************************************/
    @Override
    public int getCount() {
        items.size();
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        boolean selected = false;
        ViewHolder holder = null;

        // Inflate?
        if (convertView == null) {
            // Inflate layout
            convertView = inflater.inflate(R.layout.server_item, parent, false);

            // Fill holder
            holder = new ViewHolder();
            holder.layout = convertView.findViewById(R.id.item_layout);
            holder.flag = convertView.findViewById(R.id.img_country);
            holder.country = convertView.findViewById(R.id.tv_country);
            holder.area = convertView.findViewById(R.id.tv_area);
            holder.signal = convertView.findViewById(R.id.img_signal);
            holder.vip = convertView.findViewById(R.id.tv_vip);
            // Set holder
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Try and get server
        final ServerNode node = items.get(pos);

        String country = node.country;
        // node.country must be non-null. Lowercasing with Locale.US keeps the resource name stable
        // under locales such as Turkish, where "I" would not become "i"; for example, country "US"
        // gives flag_us.
        String flag = "flag_" + country.toLowerCase(Locale.US);
        holder.flag.setImageResource(context.getResources().getIdentifier(flag, "drawable", context.getPackageName()));

        // Set area text
        String sArea = node.city;
        // An empty or null city hides the area view. Reused rows need showView to bring it back
        // when the next city is present.
        if (TextUtils.isEmpty(sArea))
            VpnUtils.hideView(holder.area);
        else {
            holder.area.setText(sArea);
            VpnUtils.showView(holder.area);
        }

        try {
            // Builds a locale from the country code alone, so getDisplayCountry gives the name in
            // the device language; on any error the raw code is shown instead.
            Locale local = new Locale("", country);
            holder.country.setText(local.getDisplayCountry());
        } catch (Throwable t) {
            holder.country.setText(country);
        }

        // Signal
        if (timestamp == 0)
            timestamp = 1512259200220L;

        ImageView ivSignal = holder.signal;
        // Score bands: (0,170] shows signal05, (170,300] shows signal04, and both (300,570] and
        // (570,1450] show signal03. Anything else, including zero, negatives and values above
        // 1450, shows signal04. For example, a score of 800 reaches the fourth branch and gets
        // signal03.
        float score = VpnUtils.computeScore(node.randomDelay, node.load, timestamp);
        if (score > 0 && score <= 170) {
            ivSignal.setImageResource(R.drawable.img_signal05);
        } else if (score > 170 && score <= 300) {
            ivSignal.setImageResource(R.drawable.img_signal04);
        } else if (score > 300 && score <= 570) {
            ivSignal.setImageResource(R.drawable.img_signal03);
        } else if (!(score <= 570) && !(score > 1450)) {
            ivSignal.setImageResource(R.drawable.img_signal03);
        } else {
            ivSignal.setImageResource(R.drawable.img_signal04);
        }

        // Selected
        RelativeLayout layout = holder.layout;
        ServerItem sItem = manager.currentServer;
        // A row is highlighted only when the selected node is non-VIP, the manager mode is nonzero,
        // and the country, VIP flag and area all match; two empty areas count as equal.
        if (sItem != null && sItem.node != null && !sItem.node.vip &&
                manager.mode != 0 && TextUtils.equals(sItem.node.country, node.country) && sItem.node.vip == node.vip && (TextUtils.isEmpty(sItem.node.city) ? TextUtils.isEmpty(node.city) : TextUtils.equals(sItem.node.city, node.city))) {
            selected = true;
        }

        // Change layout based on selection
        if (selected) {
            layout.setBackgroundResource(R.drawable.couuntry_bg_selected);
            if (this.selectionListener != null) {

            }
        } else
            layout.setBackgroundResource(R.drawable.rectangle_country_bg);

        // Return view
        return convertView;
    }

    /*-********************************************************************************************
    & Data Classes
    /-********************************************************************************************/
    public class ViewHolder {
        /**
         * Child views found once when a row is inflated and reused each time that row is recycled.
         */
        public RelativeLayout layout;
        public ImageView flag;
        public TextView country;
        public TextView area;
        public ImageView signal;
        public TextView vip;
    }
}
