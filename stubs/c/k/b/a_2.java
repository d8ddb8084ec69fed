// Stand-in for the ad SDK (served by no registry here): an ad that a request answered with.
package c.k.b;

public class a_2 {
}
