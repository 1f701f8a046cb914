/*
 * Stand-in for the Android support library's AppCompatActivity under its shrunk name: the same
 * class.
 */
package android.support.v7.app;

public class c extends AppCompatActivity {
}
