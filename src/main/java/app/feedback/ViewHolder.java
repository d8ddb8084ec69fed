/*
 * Mutable holder for one view, with a static slot for a shared instance.
 */
package app.feedback;

import c.k.b.g_2;

public class ViewHolder {
    public static ViewHolder instance;


    public g_2 view;


}
