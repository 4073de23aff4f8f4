package emo.fc.chart;

import static org.junit.Assert.assertEquals;

import emo.commonobj.IntList;
import emo.commonobj.RandomFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The chart type a .xls chart group gives its series, and the label and line defaults it leaves. */
public class SubRecordParserTest {

    /** A SheetLoader that keeps only the state the chart group reader fills. */
    private static SheetLoader owner() {
        SheetLoader owner = new SheetLoader(null, null, null, 0, 0) {
            @Override
            protected FillWriter createFormatHelper(app.convert.RandomAccessStream stream, emo.doors.DoorsSheet sheet, int index) {
                return null;
            }
        };
        owner.hiddenList = new IntList();
        owner.borderFlags = -1;
        return owner;
    }

    private static void record(ByteArrayOutputStream out, int id, int... body) {
        out.write(id & 0xFF);
        out.write(id >> 8);
        out.write(body.length & 0xFF);
        out.write(body.length >> 8);
        for (int b : body) {
            out.write(b);
        }
    }

    /** A ChartFormat of drawing order 1 (its id already read), Begin, the given records, End. */
    private static int[] parse(SheetLoader owner, int level, int[]... records) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] format = new int[20];
        format[18] = 1;
        out.write(20);
        out.write(0);
        for (int b : format) {
            out.write(b);
        }
        record(out, 4147);
        for (int[] r : records) {
            int[] body = new int[r.length - 1];
            System.arraycopy(r, 1, body, 0, body.length);
            record(out, r[0], body);
        }
        record(out, 4148);
        new SubRecordParser(new RandomFile(out.toByteArray(), "r", 0), null, 0, level, owner).parse();
        IntList list = owner.hiddenList;
        return new int[] {list.get(0), list.get(1), list.get(2)};
    }

    @Test
    public void chartGroupGivesItsSeriesTypeAndDefaults() throws IOException {
        // a stacked line group with no default format draws its markers: line kind 1 + 3
        SheetLoader owner = owner();
        int[] triple = parse(owner, 0, new int[] {4120, 1, 0});
        assertEquals(0, triple[0]);
        assertEquals(1, triple[1]);
        assertEquals((2 << 16) + 4, triple[2]);
        assertEquals(0, owner.checkFlags);

        // a secondary line group whose default format has neither line (lns 5) nor marker (imk 0),
        // with value labels: plain line kind, its series lose their line, the label flags kept
        owner = owner();
        triple = parse(owner, 1, new int[] {4120, 0, 0},
                new int[] {4102, 0, 0, 0, 0, 0, 0, 0, 0},
                new int[] {4147},
                new int[] {4103, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0},
                new int[] {4105, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                new int[] {4108, 1, 0},
                new int[] {4148});
        assertEquals(1, triple[0]);
        assertEquals(2 << 16, triple[2]);
        assertEquals(1, owner.checkFlags & 1);
        assertEquals(1, owner.borderFlags);

        // a scatter group whose default format has markers but no line: markers only (kind 0)
        owner = owner();
        triple = parse(owner, 0, new int[] {4123, 0, 0, 0, 0, 0, 0},
                new int[] {4102, 0, 0, 0, 0, 0, 0, 0, 0},
                new int[] {4147},
                new int[] {4103, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0},
                new int[] {4105, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                new int[] {4148});
        assertEquals(4 << 16, triple[2]);
    }
}
