// Stand-in for the billing SDK (com.teltavik): only the listener of this dialog is used.
package com.teltavik.dialog;

public class OtherPayLostPersonalMessage {
	public interface OtherPaySelectedListener {
		void OtherPaySelect(int choice);
	}
}
