// Stand-in for the billing SDK (com.teltavik): only the listener of this dialog is used.
package com.teltavik.dialog;

public class VacEnSureDialog {
	public interface VacEnSureResultListener {
		void VacResult(int choice);
	}
}
