/*
 * Holds one parsed condition: operator code, compared value and matched database column offset;
 * cloning is shallow.
 */
package app.calc.function;

class Criterion implements Cloneable {
   int operator;
   Object value;
   int offset;

   @Override
   public Object clone() {
      Criterion c = new Criterion();
      c.value = this.value;
      c.operator = this.operator;
      c.offset = this.offset;
      return c;
   }
}
