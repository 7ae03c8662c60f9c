package fs.walk;

import java.util.Objects;

/**
 * Provides counters and totals for use with file visitors.
 */
public abstract class Counters {
   /**
    * Creates a new non-thread-safe Counter.
    *
    * @return a new Counter
    */
   public static Counter newCounter() {
      return new LongCounter();
   }

   /**
    * Creates a new non-thread-safe Totals instance with counters for directories, files, and bytes.
    *
    * @return a new Totals
    */
   public static Totals newTotals() {
      return new DefaultTotals();
   }

   /**
    * A Counter is intended to hold the count of objects.
    */
   public interface Counter {
      /**
       * Increments the count.
       */
      void increment();

      /**
       * Adds the given increment to the count.
       *
       * @param l the amount to add
       */
      void add(long l);

      /**
       * Gets the current count.
       *
       * @return the current count
       */
      long get();
   }

   /**
    * A Totals is intended to maintain the number of files, directories, and bytes encountered with a traversal.
    */
   public interface Totals {
      /**
       * Gets the current directories count.
       *
       * @return the current directories count.
       */
      Counter directories();

      /**
       * Gets the current files count.
       *
       * @return the current files count.
       */
      Counter files();

      /**
       * Gets the current bytes count.
       *
       * @return the current bytes count.
       */
      Counter bytes();
   }

   /**
    * Base implementation of a Totals.
    */
   private static abstract class BaseTotals implements Totals {
      private final Counter bytesCounter;
      private final Counter directoriesCounter;
      private final Counter filesCounter;

      /**
       * Creates a new Totals.
       *
       * @param bytesCounter       the current bytes count
       * @param directoriesCounter the current directories count
       * @param filesCounter       the current files count
       */
      protected BaseTotals(final Counter bytesCounter, final Counter directoriesCounter, final Counter filesCounter) {
         this.bytesCounter = bytesCounter;
         this.directoriesCounter = directoriesCounter;
         this.filesCounter = filesCounter;
      }

      @Override
      public Counter bytes() {
         return bytesCounter;
      }

      @Override
      public boolean equals(final Object aThat) {
         if (this == aThat) {
            return true;
         }
         if (!(aThat instanceof BaseTotals)) {
            return false;
         }
         final BaseTotals that = (BaseTotals) aThat;
         // Equality compares current counter values, so equals and hashCode change as counting
         // goes on.
         return Objects.equals(bytesCounter, that.bytesCounter) && Objects.equals(directoriesCounter, that.directoriesCounter) && Objects
            .equals(filesCounter, that.filesCounter);
      }

      @Override
      public Counter directories() {
         return directoriesCounter;
      }

      @Override
      public Counter files() {
         return filesCounter;
      }

      @Override
      public int hashCode() {
         return Objects.hash(bytesCounter, directoriesCounter, filesCounter);
      }

      @Override
      public String toString() {
         // %,d uses the default locale's grouping, e.g. 1234567 bytes gives "1,234,567 bytes" in
         // English locales.
         return String.format("%,d files, %,d directories, %,d bytes", filesCounter.get(), directoriesCounter.get(), bytesCounter.get());
      }
   } // class: BaseTotals

   /**
    * Concrete Totals type.
    */
   private final static class DefaultTotals extends BaseTotals {
      /**
       * Creates a new  DefaultTotals.
       */
      protected DefaultTotals() {
         // Three independent counters, in the constructor's order: bytes, directories, files.
         super(newCounter(), newCounter(), newCounter());
      }
   } // class: DefaultTotals

   /**
    * A non-thread-safe Counter implementation.
    */
   private final static class LongCounter implements Counter {
      /**
       * The current count.
       */
      private long value;

      @Override
      public void add(final long l) {
         // No overflow check: long arithmetic wraps past Long.MAX_VALUE.
         value += l;
      }

      @Override
      public boolean equals(final Object aThat) {
         if (this == aThat) {
            return true;
         }
         // Equal to any Counter that reports the same count, whatever its class.
         if (!(aThat instanceof Counter)) {
            return false;
         }
         final Counter that = (Counter) aThat;
         return value == that.get();
      }

      @Override
      public long get() {
         return value;
      }

      @Override
      public void increment() {
         ++value;
      }

      @Override
      public int hashCode() {
         return Objects.hash(value);
      }

      @Override
      public String toString() {
         return Long.toString(value);
      }
   } // class: LongCounter
}
