package com.solvania.pgsecureapp.model;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncTaskLostDeviceData extends AsyncTask<String, Integer, Boolean> {

    private static final String tag = "AsyncTaskLostDevice";
    Context mContext;

    public AsyncTaskLostDeviceData(Context context) {
        this.mContext = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected void onPostExecute(Boolean result) {


        LogCatData.e(tag, "result" + result);
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Only the first parameter is checked, by substring match. The app-list check wins if
            // both match. Missing params or any error are swallowed, and the result is then
            // false.
            if (params[0].contains(MsgHandler.ANDROID_LOST_APP_LIST)) {

                LostDeviceFeatureInfo.backUpApplist(mContext);

            } else if (params[0].contains(MsgHandler.ANDROID_LOST_CONATCT_BACKUP)) {
                LostDeviceFeatureInfo.readContactData(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
