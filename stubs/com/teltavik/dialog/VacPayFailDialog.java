// Stand-in for the billing SDK (com.teltavik): only the listener of this dialog is used.
package com.teltavik.dialog;

public class VacPayFailDialog {
	public interface VacPayFailListener {
		void VacFailOperation(int choice);
	}
}
