/*
 * Stand-in for the Android support library's ActionBar, over the window's own action bar.
 */
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    /**
     * Forwards to the framework bar; the library's ActionBar is abstract.
     */
    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean show) {
        bar.setDisplayShowHomeEnabled(show);
    }

    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
