package galrivio.util;

import java.io.Serializable;

/**
 * Collects values and gives their mean and standard deviation.
 */
public class StatsDataseries implements Serializable {
   private int count;
   private double sum;
   private double sumOfSquares;

   public void add(double value) {
      count++;
      sum += value;
      sumOfSquares += value * value;
   }

   /** 0 while no value was added. */
   public double mean() {
      return count == 0 ? 0.0 : sum / count;
   }

   /** The standard deviation of the added values (not of a sample); 0 while none was added. */
   public double stddev() {
      if (count == 0) {
         return 0.0;
      }
      double mean = mean();
      // Rounding can make the variance of equal values slightly negative.
      return Math.sqrt(Math.max(0.0, sumOfSquares / count - mean * mean));
   }
}
