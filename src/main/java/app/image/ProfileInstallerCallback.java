/*
 * One object serves several callback interfaces. API responses are ignored, while status errors
 * and messages both call WhatsNewsReceiver.activateServerProduct. The ViewModel factory returns an
 * empty anonymous ViewModel whatever class is asked for. Profile-installer diagnostics and results
 * are logged under the ProfileInstaller tag.
 */
package app.image;

import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.profileinstaller.ProfileInstaller;

import com.taldedor.player.receivers.WhatsNewsReceiver;

import app.listener.StatusListener;
import app.net.ApiResponseListener;

import org.json.JSONObject;

public final class ProfileInstallerCallback implements ApiResponseListener, StatusListener, ViewModelProvider.Factory, ProfileInstaller.DiagnosticsCallback
{
	public final int mode;

	public ProfileInstallerCallback(int mode)
	{
		this.mode = mode;
	}

	@Override
	public void requestCompleted(JSONObject response)
	{
	}

	@Override
	public void requestFailed(int code, String desc)
	{
	}

	@Override
	public void onError(int code, String desc)
	{
		WhatsNewsReceiver.activateServerProduct();
	}

	@Override
	public void onMessage(String message)
	{
		WhatsNewsReceiver.activateServerProduct();
	}

	@Override
	public ViewModel create(Class modelClass)
	{
		return new ViewModel()
		{
		};
	}

	@Override
	public ViewModel create(Class modelClass, CreationExtras extras)
	{
		// Ignores the extras and delegates to the one-argument create.
		return create(modelClass);
	}

	@Override
	public void onDiagnosticReceived(int code, Object data)
	{
		// mode 7 does not log
		if (mode == 7)
			return;
		// Logs the same fixed text for every diagnostic; code and data are not inspected.
		Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
	}

	@Override
	public void onResultReceived(int code, Object data)
	{
		if (mode == 7)
			return;
		String result;
		// Maps each result code to its label; code 9 and unknown codes get an empty label.
		switch (code) {
			case (1): result  = "RESULT_INSTALL_SUCCESS"; break;
			case (2): result = "RESULT_ALREADY_INSTALLED"; break;
			case (3): result = "RESULT_UNSUPPORTED_ART_VERSION"; break;
			case (4): result = "RESULT_NOT_WRITABLE"; break;
			case (5): result = "RESULT_DESIRED_FORMAT_UNSUPPORTED"; break;
			case (6): result = "RESULT_BASELINE_PROFILE_NOT_FOUND"; break;
			case (7): result = "RESULT_IO_EXCEPTION"; break;
			case (8): result = "RESULT_PARSE_EXCEPTION"; break;
			case (10): result = "RESULT_INSTALL_SKIP_FILE_SUCCESS"; break;
			case (11): result = "RESULT_DELETE_SKIP_FILE_SUCCESS"; break;
			default: result = "";
		}

		// Codes 6, 7 and 8 are logged as errors with data cast to Throwable, so for these codes
		// data must be a Throwable or null; other codes are debug logs.
		if (code == 6 || code == 7 || code == 8)
			Log.e("ProfileInstaller", result, (Throwable)data);
		else
			Log.d("ProfileInstaller", result);
	}
}
