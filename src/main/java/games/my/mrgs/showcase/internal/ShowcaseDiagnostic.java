/*
 * Records whether loadContent and showContent have been called, and getIntegrationResult formats
 * both flags as a braced, tab-indented text block with isEnabled always true.
 */
package games.my.mrgs.showcase.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.integration.DiagnosticInfo;

public final class ShowcaseDiagnostic extends DiagnosticInfo {

	private static final String TAG = "MRGSShowcase";

	private boolean isLoadContentCalled;
	private boolean isShowContentCalled;

	private ShowcaseDiagnostic() {}

	public void loadContent() {
		isLoadContentCalled = true;
	}

	public void showContent() {
		isShowContentCalled = true;
	}

	@Override
	@NonNull
	public String getIntegrationResult() {
		return  TAG + "{\n\tisEnabled: " + true
				+ "\n\tisLoadContentCalled: " + isLoadContentCalled
				+ "\n\tisShowContentCalled: " + isShowContentCalled
				+ "\n}";
	}
}
