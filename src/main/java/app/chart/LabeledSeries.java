/*
 * Abstract base keeping a label with parallel int values and float weights. It hands interpolation
 * at a point to an Interpolator, and its text form is the label followed by the first count
 * value-weight pairs.
 */
package app.chart;

import java.text.DecimalFormat;

public abstract class LabeledSeries {

    protected int[] values = new int[10];
    protected float[] weights = new float[10];

    protected Interpolator interpolator; //delegate
    private int count;
    private String label;

    public LabeledSeries() {}

    public float interpolate(float at){
        return (float)interpolator.valueAt(at, 0);
    }
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(String.valueOf(label));
        // The ##.## pattern prints at most two decimals, so a weight of 0.456 prints as 0.46.
        DecimalFormat twoDForm = new DecimalFormat("##.##");
        for(int i=0; i<count; i++)
            sb.append("[").append(values[i]).append(" , ").
                    append(twoDForm.format(weights[i])).
                    append("] ");

        return sb.toString();
    }
}
