/*
 * Writes a table's rows to a buffered output stream while turning row oids into virtual positions,
 * a byte offset divided by rowSize. writeTable makes two passes in default-index order. The first
 * only assigns positions from a running byte count, so the second can write each row with its
 * references translated through that map. It then translates pointer columns and updates the
 * shared pointers map. writePendingRows appends rows whose pointer is still 0, and applyPointers
 * hands rowPointers to tables of type 4. The constructor leaves out, pointers and rowPointers
 * unset, so they must be assigned before these calls.
 */
package plaf;

import java.io.BufferedOutputStream;
import java.io.IOException;

final class TableWriter {

    /**
     * rowPointers is indexed in parallel with the catalog's table list, so entry i must belong to
     * table i. Entries for tables of other types are ignored.
     */
    final void applyPointers() throws org.daldelin.oak.persist.PersistException {

        RowList rows = source.catalog.getTables();
        int count = rows.size();

        for (int i = 0; i < count; i++) {
            org.daldelin.oak.persist.Table table;

            if ((table = (org.daldelin.oak.persist.Table)rows.get(i)).getType() == 4) {
                table.setPointers(rowPointers[i]);
            }
        }
    }

    int[][] rowPointers;
    String name;    // table name
    private StopWatch timer = new StopWatch();
    BufferedOutputStream out;
    private int rowSize;
    long position;                   //position in the data stream
    org.daldelin.oak.persist.Database source;
    PointerMap pointers;
    private TableHeader header;

    TableWriter(org.daldelin.oak.persist.Database traverser, TableHeader header, String table) {

        this.source = traverser;
        this.header = header;

        this.rowSize = header.rowSize;
        this.name = table;
    }

    final int[] writeTable(org.daldelin.oak.persist.Table table) throws IOException, org.daldelin.oak.persist.PersistException {

        org.daldelin.oak.persist.Index index = source.indexes.getDefault();

        ByteSink buf = new ByteSink();

        int[] newCols;
        PointerMap map = new PointerMap(table.getColumn(0).size(), false);

        newCols = table.getPointerColumns();
        // The first pass advances a local copy, so position moves only when bytes are really
        // written. Both passes must visit rows in the same order. Example: rowSize 16, position
        // 320, and rows of 32 and 16 bytes map their oids to 20 and 22.
        long pos = position;

        int i = 0;

        map.clear();
        org.daldelin.oak.persist.Trace.log("lookup begins: " + timer.getElapsed());

        for (
                RowIterator it = table.rows(index); it.hasNext();
        ) {

            org.daldelin.oak.persist.Row row = it.next();

            // record mapping between oid and virtual position
            map.put(row.getOid(), (int) (pos / rowSize));

            // Trace output appears for row 0 and every 50000th row after it.
            if (i % 50000 == 0) {
                org.daldelin.oak.persist.Trace.log("pointer pair for row " + i + " " + row.getOid() + " " + pos);
            }

            pos += row.getSize();
            i++;
        }

        org.daldelin.oak.persist.Trace.log(table.getInfo().name + " list done ", timer.getElapsed());
        i = 0;

        for (RowIterator it = table.rows(index); it.hasNext();) {

            org.daldelin.oak.persist.Row row = it.next();
            buf.reset();
            row.write(buf, map);
            out.write(buf.getBuffer(), 0, buf.size());

            position += row.getSize();

            if (i % 50000 == 0) {
                org.daldelin.oak.persist.Trace.log(i + " rows " + timer.getElapsed());
            }

            i++;
        }

        // Entries of -1 are left alone. Every other entry is an oid replaced by its mapped
        // position, and an oid absent from the map raises error 129.
        for (int iCol=0; iCol < newCols.length; iCol++) {
            if (newCols[iCol] != -1) {
                int newCol;
                if ((newCol = map.indexOfKey(newCols[iCol])) == -1) {
                    throw org.daldelin.oak.persist.Trace.error(129);
                }
                newCols[iCol] = map.valueAt(newCol);
            }
        }

        remapPointers(map);
        org.daldelin.oak.persist.Trace.log(table.getInfo().name + " : table converted");

        return newCols;
    }

    /**
     * Replace the stored positions of the rows known to this writer with
     * their positions in the given map
     */
    private void remapPointers(PointerMap pointers) {

        // Only keys present in the new map are updated, and all other entries keep their earlier
        // positions.
        int i = this.pointers.size();

        while (i-- > 0) {

            int vpos;

            if ((vpos = pointers.indexOfKey(this.pointers.keyAt(i))) != -1) {
                this.pointers.setValueAt(i, pointers.valueAt(vpos));
            }
        }
    }

    final void writePendingRows() throws IOException {

        int count = pointers.size();

        // write out rows that are yet to have physical positions assigned
        for (int i = 0; i < count; i++) {

            // A stored value of 0 marks a row that has not yet been given a physical position.
            if (pointers.valueAt(i) == 0) {

                int row = pointers.keyAt(i);
                try {

                    // assign a physical position to the row
                    pointers.setValueAt(i, (int) (position / rowSize));

                    RowBlock data = header.getRow(row);

                    out.write(data.getBuffer(), 0, data.getLength());
                    position += data.getLength();
                } catch (IOException x) {
                    // the row stays pending, and the caller learns of the failure
                    pointers.setValueAt(i, 0);
                    throw x;
                }
            }
        }
    }
}
