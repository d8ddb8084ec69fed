// Stand-in for the ad SDK (served by no registry here): the listener that hears of an ad request.
package c.k.b;

public interface b_2 {
    void a(a_2 ad, x result);
}
