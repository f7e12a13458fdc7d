/*
 * Stores and loads one record of a named record store through data streams. In write mode, writes
 * collect in memory and close saves them as record 1, replacing it when the store has any record
 * and adding it otherwise. In read mode, record 1 is loaded when the store is not empty and
 * hasRecords is set. Values must be read in the order they were written, and only close saves
 * write-mode data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RmsStore
{
	private String recordName = "";
	private RecordStore store = null;
	private ByteArrayInputStream input;
	private DataInputStream reader;
	private ByteArrayOutputStream buffer;
	private DataOutputStream output;
	private byte[] data;
	public boolean hasRecords = false;
	private boolean writeMode;

	public RmsStore(String n, boolean _write)
	{
		recordName = n;
		writeMode = _write;
		try
		{
			// The store is created if missing. A failure is swallowed and leaves store null.
			store = RecordStore.openRecordStore(recordName, true);
		}
		catch (Exception e) {}
		if (writeMode)
		{
			buffer = new ByteArrayOutputStream();
			output = new DataOutputStream(buffer);
		}
		else
		{
			try
			{
				// If store is null, the exception is caught here, so hasRecords stays false.
				if (store.getNumRecords() == 0) {
					hasRecords = false;
					return;
				}
				hasRecords = true;

				data = store.getRecord(1);
				input = new ByteArrayInputStream(data);
				reader = new DataInputStream(input);
				return;
			}
			catch(Exception e) {
				System.out.println("open for read RMS error");
			}
		}
	}

	public final void close()
	{
		if (writeMode)
		{
			try
			{
				byte[] bb = buffer.toByteArray();
				try
				{
					if (store.getNumRecords() > 0) {
						store.setRecord(1, bb, 0, bb.length);
					} else {
						store.addRecord(bb, 0, bb.length);
					}
				}
				catch (Exception e) {}
				buffer.close();
				output.close();
			}
			catch (IOException e) {}
		}
		else if (hasRecords)
		{
			try
			{
				data = null;
				input = null;
				reader.close();
			}
			catch (IOException e) {}
		}
		try
		{
			store.closeRecordStore();
		}
		catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}

	}

	public final void writeInt(int i)
	{
		try
		{
			// Write failures are ignored silently.
			output.writeInt(i);
		}
		catch (IOException e) {}
	}

	public final void writeBoolean(boolean b)
	{
		try
		{
			output.writeBoolean(b);
		}
		catch (IOException e) {}
	}

	public final int readInt()
	{
		try
		{
			// Any read failure, including reading past the record's end, returns -9999.
			return reader.readInt();
		}
		catch (IOException e)
		{
			System.out.println("int read error");
		}return -9999;
	}

	public final boolean readBoolean()
	{
		try
		{
			// A failed read returns false, which cannot be told apart from a stored false.
			return reader.readBoolean();
		}
		catch (IOException e)
		{
			System.out.println("readBoolean error");
		}
		return false;
	}
}
