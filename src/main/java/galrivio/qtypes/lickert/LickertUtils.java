package galrivio.qtypes.lickert;

import javax.swing.JSlider;

/**
 * Set-up shared by the edit panel's preview and the answer panel.
 */
public class LickertUtils
{
    /** One tick and one label per value; the knob snaps to the values. */
    public static void initSlider( JSlider slider )
    {
	// A spacing of 1 puts a tick and a label on every integer value, and snapping uses those
	// ticks.
	slider.setMajorTickSpacing( 1 );
	slider.setPaintTicks( true );
	slider.setPaintLabels( true );
	slider.setSnapToTicks( true );
    }
}
