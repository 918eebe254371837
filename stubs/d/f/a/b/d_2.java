// Stand-in for UIL's ImageLoaderConfiguration (obfuscated d.f.a.b.d_2): wraps the real one from the universal-image-loader jar.
package d.f.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class d_2 {
    final ImageLoaderConfiguration configuration;

    d_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** ImageLoaderConfiguration.Builder */
    public static class b_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public b_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** memoryCacheSize, in bytes */
        public b_2 c(int size) {
            builder.memoryCacheSize(size);
            return this;
        }

        /** defaultDisplayImageOptions; here the simple name b_2 is this builder, hence the full name. */
        public b_2 b(d.f.a.b.b_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(builder.build());
        }
    }
}
