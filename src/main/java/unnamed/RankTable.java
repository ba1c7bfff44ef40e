/*
 * The ranking is built once, on the first getInstance, and written back by save. The constructor
 * fills default rows and then overwrites them from the store when it holds a record. Any exception
 * is printed and swallowed, so the game goes on with whatever rows were set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The ranking, kept in record 1 of the record store "rank" as name (UTF) and score (int) for each
 * row. Until a table is saved, the rows read "---" with 10000 down to 1000 points.
 */
public final class RankTable {
	private static RankTable instance = null;
	public ScoreTable table = new ScoreTable();

	private RankTable() {
		for (int i = 0; i < this.table.names.length; i++) {
			this.table.names[i] = "---";
			// The length is 10, so row 0 gets 10000 and row 9 gets 1000, which keeps the
			// highest-first order that ScoreTable expects.
			this.table.scores[i] = (this.table.names.length - i) * 1000;
		}
		try {
			RecordStore store = RecordStore.openRecordStore("rank", true);
			// Rows are read in order. If reading fails partway, the rows already read stay and the
			// rest keep their defaults.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < this.table.names.length; i++) {
					this.table.names[i] = in.readUTF();
					this.table.scores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static RankTable getInstance() {
		if (instance == null) {
			instance = new RankTable();
		}
		return instance;
	}

	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < this.table.names.length; i++) {
				out.writeUTF(this.table.names[i]);
				out.writeInt(this.table.scores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("rank", true);
			// The first save adds the record, which a new store numbers 1. Later saves overwrite
			// record 1.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			}
			else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
