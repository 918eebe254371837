// Stand-in for UIL's ImageLoader (obfuscated d.f.a.b.c_2): hands on to ImageLoader.getInstance() of the universal-image-loader jar.
package d.f.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

public class c_2 {
    private static final c_2 instance = new c_2();

    /** getInstance */
    public static c_2 a() {
        return instance;
    }

    /** init */
    public void b(d_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }
}
