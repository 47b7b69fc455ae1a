// Stand-in for the WeChat app (a host program, not rebuilt here) on the Robolectric device.
// install() puts com.tencent.mm into the package manager with the signature the OpenSDK checks, read from
// the SDK at run time; takeRequest() takes the Intent the SDK started for com.tencent.mm; answer() sends a
// SendAuth.Resp back through the SDK's own MMessageActV2 and starts the app's entry activity with it.
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class WeChatApp
{
	public static final String PACKAGE = MMessageActV2.MM_ENTRY_PACKAGE_NAME;

	/**
	 * Only the package and its signature are installed, with no activities, unlike the real app.
	 */
	public static void install() throws Exception
	{
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.signatures = new Signature[] { new Signature((String) signature.get(null)) };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** the next Intent started for WeChat, or null */
	public static Intent takeRequest()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null)
		{
			if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName()))
			{
				return intent;
			}
		}
		return null;
	}

	/** answers the request with errCode and code, and returns the app's entry activity that took the answer */
	public static Activity answer(Intent request, int errCode, String code) throws Exception
	{
		// The real app asks the user to confirm first; here the caller chooses errCode and code
		// and the answer goes back at once.
		SendAuth.Req req = new SendAuth.Req(request.getExtras());
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		resp.state = req.state;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);

		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
		args.content = request.getStringExtra(ConstantsAPI.CONTENT);
		args.bundle = bundle;
		Application app = RuntimeEnvironment.getApplication();
		if (!MMessageActV2.send(app, args))
		{
			throw new IllegalStateException("WeChat could not answer " + args.targetPkgName);
		}
		Intent answer = shadowOf(app).getNextStartedActivity();
		Class<? extends Activity> entry = Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(entry, answer).setup().get();
	}
}
