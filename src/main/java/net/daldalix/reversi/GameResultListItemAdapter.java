/*
 * Supplies a list with a header row followed by one row per GameResult, so adapter position p
 * shows list element p - 1. getView reuses recycled rows and sets all five text fields on every
 * bind, so reused rows do not keep stale text. Zero counts and a rate with no decided games are
 * left blank, and the rate is shown as a whole percentage.
 */
package net.daldalix.reversi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** 対戦成績表示アダプター */
public class GameResultListItemAdapter extends BaseAdapter {
    /** コンテキスト */
    private Context context;

    /** 対戦成績の配列 */
    private List<GameResult> items;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param items 対戦成績配列
     */
    public GameResultListItemAdapter(Context context, List<GameResult> items) {
        this.context = context;
        this.items = items;
    }

    /** アイテム数の取得（ヘッダ行を含む） */
    @Override
    public int getCount() {
        // The extra row is the header; an empty list still shows it.
        return items.size() + 1;
    }

    /** アイテムを取得 */
    @Override
    public Object getItem(int position) {
        // Row 0 is the header and holds no record; row p holds list element p-1.
        return (position == 0) ? null : items.get(position - 1);
    }

    /** アイテムIDを取得 */
    @Override
    public long getItemId(int position) {
        // The position itself serves as the ID, so the header row is 0.
        return position;
    }

    /** アイテムViewの取得 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            // LayoutInflater
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_result, parent, false);
        }

        // Viewの取得
        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        TextView txtWin = (TextView) convertView.findViewById(R.id.txtWin);
        TextView txtLose = (TextView) convertView.findViewById(R.id.txtLose);
        TextView txtDraw = (TextView) convertView.findViewById(R.id.txtDraw);
        TextView txtRate = (TextView) convertView.findViewById(R.id.txtRate);

        if (position == 0) { // ヘッダ行
            txtName.setText(context.getString(R.string.result_lbl_name));
            txtWin.setText(context.getString(R.string.result_lbl_win));
            txtLose.setText(context.getString(R.string.result_lbl_lose));
            txtDraw.setText(context.getString(R.string.result_lbl_draw));
            txtRate.setText(context.getString(R.string.result_lbl_win_p));
        } else if (position < items.size() + 1) { // データ行
            GameResult item = items.get(position - 1);

            txtName.setText(item.name);
            // Zero is shown as an empty cell rather than "0".
            txtWin.setText(item.win == 0 ? "" : String.format("%d", item.win));
            txtLose.setText(item.lose == 0 ? "" : String.format("%d", item.lose));
            txtDraw.setText(item.draw == 0 ? "" : String.format("%d", item.draw));

            // Example: 2 wins and 1 loss give 0.666… × 100, shown as "67%"; with no wins or losses
            // the cell is blank instead of "0%".
            if (item.win + item.lose != 0) {
                txtRate.setText(String.format("%.0f%%", item.getRate() * 100.0f));
            } else {
                txtRate.setText("");
            }
        }

        return convertView;
    }
}
