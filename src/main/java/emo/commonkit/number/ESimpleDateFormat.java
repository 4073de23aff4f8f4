/*
 * A SimpleDateFormat whose formatValue formats into the shared NumberFormatter.buffer while
 * holding that buffer's lock, and returns the result as a String.
 */
package emo.commonkit.number;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ESimpleDateFormat extends SimpleDateFormat {
    
    private FieldPosition fieldPosition = new FieldPosition(0);

    public ESimpleDateFormat(String pattern, Locale loc) {
        super(pattern, loc);
    }

    public String formatValue(Date date){
        synchronized(NumberFormatter.buffer) {
            NumberFormatter.buffer.setLength(0);
            // SimpleDateFormat.format returns the buffer it was given, so this assignment leaves
            // the shared field on the same object.
            NumberFormatter.buffer = super.format(date, NumberFormatter.buffer, fieldPosition);
            return NumberFormatter.buffer.toString();
        }
    }

}
