/*
 * Receives the reply to reader.queryPosInfo, the step after DeviceIdHandler, and picks one of two
 * paths: initialization through the subclass's onDeviceInfo with the serial saved earlier in
 * TerminalInfo, or the trade itself through onDeviceVerified. A null or unparsable reply sends the
 * user back to the launcher with a toast, while a failure code only tells the listener.
 */
package com.valnovio.zposplugin;

import android.os.Message;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.Logger;
import com.valnovio.common.util.WeakHandler;
import com.valnovio.zposplugin.model.R.ResourceUtils;
import com.valnovio.zposplugin.model.TerminalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the queryPosInfo reply, a JSON object. isUpdateWorkKey equal to "false" goes to
 * onDeviceInfo; any other string goes through onDeviceVerified to pay or query.
 */
class DeviceInfoHandler extends WeakHandler
{
    public DeviceInfoHandler(SwipingCardActivity ref)
    {
        super(ref);
    }

    @Override
    public void handleMessage(Message message) {
        if (getReference() == null)
            return;
        SwipingCardActivity activity = (SwipingCardActivity)getReference();
        // Replies that arrive after exiting is set are ignored.
        if (activity.exiting) {
            return;
        }
        switch (message.what)
        {
        case 5:
            Logger.debug("mGetDeviceInfoHandler  成功");
            try
            {
                if (message.obj != null)
                {
                    JSONObject deviceInfo = new JSONObject(message.obj.toString());
                    // getString throws JSONException when isUpdateWorkKey is missing, so a reply
                    // without that key ends in the catch below and never reaches the branch.
                    Logger.debug("Util.ISUPDATEWORKKRY:" + deviceInfo.getString("isUpdateWorkKey"));



                    // The match is exact and case-sensitive: "FALSE" or "true" both take the
                    // onDeviceVerified branch.
                    if (deviceInfo.optString("isUpdateWorkKey".trim()).equals("false")) {
                        if (activity.listener != null) {
                            activity.listener.onInitializing(activity.audioInserted);
                        }

                        // The serial passed on is the one DeviceIdHandler stored after dropping
                        // its first four characters.
                        activity.onDeviceInfo(TerminalInfo.getInstance().getSn());

                    } else {
                        if (activity.listener != null) {
                            activity.listener.onTradeStarting(activity.audioInserted);
                        }

                        activity.onDeviceVerified();
                    }
                }
                else {
                    ActivityLauncher.returnToLauncher(activity);
                    CommonUtils.showToast(activity, ResourceUtils.getStringByName("getinfofail_device"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                ActivityLauncher.returnToLauncher(activity);
                CommonUtils.showToast(activity, ResourceUtils.getStringByName("getinfofail_device"));



            }
            break;
        // Unlike the failure paths in DeviceIdHandler, this one neither reads nor clears
        // pendingConnect and starts no scan; the listener is the only thing told.
        case 6:
            if (activity.listener != null) {
                activity.listener.onReaderConnectFailed(activity.audioInserted);
            }
            Logger.warn("mGetDeviceInfoHandler  失败");



            break;
        default:
            break;
        }
    }
}
