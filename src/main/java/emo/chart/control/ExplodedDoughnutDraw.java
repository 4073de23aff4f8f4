package emo.chart.control;

/** Exploded doughnuts (type 6, subtypes other than 0): the segments stand a quarter radius apart. */
public class ExplodedDoughnutDraw extends DoughnutDraw {

    @Override
    protected double getExplosion() {
        return 0.25;
    }
}
