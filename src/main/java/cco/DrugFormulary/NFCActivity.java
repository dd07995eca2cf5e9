/*
 * Base of the screens that share document IDs: the ID last set in docId by "Share Document ID" is
 * offered as an NDEF message to a device touched over NFC, where the device has NFC.
 */
package cco.DrugFormulary;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;

public class NFCActivity extends Activity implements NfcAdapter.CreateNdefMessageCallback
{
	String docId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null)
		{
			nfcAdapter.setNdefPushMessageCallback(this, this);
		}
	}

	@Override
	public NdefMessage createNdefMessage(NfcEvent event)
	{
		if (docId == null)
		{
			return null;
		}
		return new NdefMessage(NdefRecord.createMime("text/plain", docId.getBytes()));
	}
}
