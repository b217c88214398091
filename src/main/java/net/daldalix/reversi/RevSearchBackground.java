/*
 * Runs a search of revGame for the mode given as the first parameter on a worker thread, then
 * passes that mode and the best position back to mainActivity through recvSearchEnd on the UI
 * thread.
 */
package net.daldalix.reversi;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 *  探索をバックグラウンドで実行し、最善手位置を通知するAsyncTask
 *
 */
public class RevSearchBackground extends AsyncTask<Integer, Void, ArrayList> {

    private static final String LOG_TAG = "Rev#RevSearchBackground";

    private RevGame revGame;

    private MainActivity mainActivity;

    public RevSearchBackground(RevGame revGame, MainActivity mainActivity) {
        this.revGame = revGame;
        this.mainActivity = mainActivity;
    }

    @Override
    protected ArrayList doInBackground(Integer... params) {

        Logger.d(LOG_TAG, "doInBackground() mode:" + params[0]);

        // Blocks this worker thread until the search returns; only the first parameter is read.
        int bestPos = revGame.startSearch(params[0]);

        ArrayList<Integer> result = new ArrayList<Integer>();
        result.add(params[0]); // mode
        result.add(bestPos);   // 最善手位置

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList result) {

        // Indices must match doInBackground: 0 holds the mode, 1 the best position.
        int mode = (Integer) result.get(0);
        int bestPos = (Integer) result.get(1);

        Logger.d(LOG_TAG, "onPostExecute() mode:" + mode + " bestPos:" + bestPos);

        mainActivity.recvSearchEnd(mode, bestPos);
    }
}
