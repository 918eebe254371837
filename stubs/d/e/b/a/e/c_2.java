// Stand-in for the CCT backend's redirect retry strategy (obfuscated d.e.b.a.e.c_2), the one VpnUtils.retry expects.
package d.e.b.a.e;

import d.e.b.a.f.p.a;

public class c_2 implements a<d_2.a, d_2.b_2> {
}
