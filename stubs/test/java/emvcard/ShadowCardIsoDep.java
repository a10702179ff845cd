package emvcard;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Robolectric's IsoDep, wired to the stand-in card held to the phone: transceive asks it, and a
 * card that leaves on the tap is no longer connected. Without a card it stays Robolectric's.
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {
	@Override
	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		ContactlessCard card = ContactlessCard.present;
		if (card == null)
			return super.transceive(data);
		// Android's IsoDep throws TagLostException here; this plain IOException escapes a catch of
		// TagLostException alone.
		if (card.leavesOnTap)
			throw new IOException("card gone");
		return card.answer(data);
	}

	@Override
	@Implementation
	protected boolean isConnected() {
		ContactlessCard card = ContactlessCard.present;
		if (card != null && card.leavesOnTap) {
			card.leavesOnTap = false;
			return false;
		}
		return super.isConnected();
	}
}
