// Stand-in for UIL's DisplayImageOptions (obfuscated d.f.a.b.b_2): wraps the real one from the universal-image-loader jar.
package d.f.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class b_2 {
    final DisplayImageOptions options;

    b_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** DisplayImageOptions.Builder */
    public static class b_3 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** cacheInMemory */
        public b_3 b(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** cacheOnDisk */
        public b_3 c(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** build */
        public b_2 a() {
            return new b_2(builder.build());
        }
    }
}
