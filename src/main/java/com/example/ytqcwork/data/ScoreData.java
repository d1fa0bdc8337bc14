/*
 * Scores one inspection, identified by the mfg, pre_date and kind strings in a Bundle, and writes
 * the score and a Y/N verdict back to the checked_rst table of the UpDbHelper database.
 * selectScore opens that database and has getScore(Bundle, SQLiteDatabase) add up deduction points
 * over failed rows of spe_main, check_table_01 and check_table_add. It then subtracts the total
 * from 100 with a floor of 0, picks the verdict through getResult, and runs the update. Each
 * failed row is priced by getScore(Bundle), which adds a grade-based deduction to the running
 * total only when one of the row's duty units matches a pattern chosen by kind.
 */
package com.example.ytqcwork.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScoreData {
    private static final String TAG = "YT**ScoreData";

    //计算分数
    public static int selectScore(Context context, Bundle bd) throws Exception {
        String mfg = bd.getString("mfg");
        String pre_date = bd.getString("pre_date");
        String kind = bd.getString("kind");
        int score;
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            // getScore returns a total of deduction points, not a score; a single grade A match
            // adds 100 and brings the score to 0, and larger totals are clamped to 0 below.
            score = 100 - getScore(bd, sql);
            if (score < 0) {
                score = 0;
            }
            String check_time = FormatModel.dateFormat(0);
            // The verdict is computed from the clamped score, so it never sees a negative value.
            String check_result = getResult(bd, score);
            String up_score = "update 'checked_rst' set score=? ,check_result=?,check_time=?" +
                    "where  mfg =? and pre_date=? and kind =?";
            sql.execSQL(up_score, new Object[]{score, check_result, check_time, mfg, pre_date, kind});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
        LogModel.i(TAG, "score:" + score);
        return score;
    }

    //计算分数
    private static int getScore(Bundle bd, SQLiteDatabase sql) throws Exception {
        String mfg = bd.getString("mfg");
        String pre_date = bd.getString("pre_date");
        String kind = bd.getString("kind");
        int score = 0;
        Cursor cursor1 = null, cursor2 = null, cursor3 = null;
        try {
            //01检查故障
            String select01 = "select * from 'spe_main' where  mfg = ? and pre_date=? and kind = ?";
            cursor1 = sql.rawQuery(select01, new String[]{mfg, pre_date, kind});
            LogModel.i(TAG, "01cursor:" + cursor1.getCount());
            if (cursor1.getCount() > 0) {
                // spe_main names its columns state, unit and grade, while the two check tables
                // below use second_judge, duty_unit and duty_grade, so the indexes are looked up
                // per table.
                int index_state = cursor1.getColumnIndex("state");
                int index_duty_unit = cursor1.getColumnIndex("unit");
                int index_duty_grade = cursor1.getColumnIndex("grade");
                while (cursor1.moveToNext()) {
                    String state = cursor1.getString(index_state);
                    String duty_unit = cursor1.getString(index_duty_unit);
                    String duty_grade = cursor1.getString(index_duty_grade);
                    if ("N".equals(state)) {
                        // A fresh Bundle carries the current total in and the returned value
                        // replaces it, so each failed row adds its deduction on top of the earlier
                        // ones.
                        Bundle b = new Bundle();
                        b.putInt("score", score);
                        b.putString("duty_unit", duty_unit);
                        b.putString("duty_grade", duty_grade);
                        b.putString("kind", kind);
                        score = getScore(b);
                    }
                }
            }
            LogModel.i(TAG, "01score:" + score);
            //02检查项目
            String select02 = "select * from 'check_table_01' where  mfg = ? and pre_date=? and kind = ?";
            cursor2 = sql.rawQuery(select02, new String[]{mfg, pre_date, kind});
            LogModel.i(TAG, "02cursor:" + cursor2.getCount());
            if (cursor2.getCount() > 0) {
                int index_second_judge = cursor2.getColumnIndex("second_judge");
                int index_duty_unit = cursor2.getColumnIndex("duty_unit");
                int index_duty_grade = cursor2.getColumnIndex("duty_grade");
                while (cursor2.moveToNext()) {
                    String second_judge = cursor2.getString(index_second_judge);
                    String duty_unit = cursor2.getString(index_duty_unit);
                    String duty_grade = cursor2.getString(index_duty_grade);
                    if ("N".equals(second_judge)) {
                        Bundle b = new Bundle();
                        b.putInt("score", score);
                        b.putString("duty_unit", duty_unit);
                        b.putString("duty_grade", duty_grade);
                        b.putString("kind", kind);
                        score = getScore(b);
                    }
                }
            }
            LogModel.i(TAG, "02score:" + score);
            //03检查项目补充
            String select03 = "select * from 'check_table_add' where  mfg = ? and pre_date=? and kind = ?";
            cursor3 = sql.rawQuery(select03, new String[]{mfg, pre_date, kind});
            LogModel.i(TAG, "03cursor:" + cursor3.getCount());
            if (cursor3.getCount() > 0) {
                int index_second_judge = cursor3.getColumnIndex("second_judge");
                int index_duty_unit = cursor3.getColumnIndex("duty_unit");
                int index_duty_grade = cursor3.getColumnIndex("duty_grade");
                while (cursor3.moveToNext()) {
                    String second_judge = cursor3.getString(index_second_judge);
                    String duty_unit = cursor3.getString(index_duty_unit);
                    String duty_grade = cursor3.getString(index_duty_grade);
                    if ("N".equals(second_judge)) {
                        Bundle b = new Bundle();
                        b.putInt("score", score);
                        b.putString("duty_unit", duty_unit);
                        b.putString("duty_grade", duty_grade);
                        b.putString("kind", kind);
                        score = getScore(b);
                    }
                }
            }
            LogModel.i(TAG, "03score:" + score);
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (cursor3 != null) {
                cursor3.close();
            }
        }
        return score;
    }

    /**
     * Returns "Y" only when score reaches the threshold for kind, else "N"; a null kind or a kind
     * outside the listed letters always gives "N". Customers whose name contains "标准型" need 85 for
     * A, B, C, F and H, 90 for D, and 70 for E and W. All other customers need 70, except for D,
     * which needs 90. Example: kind B with score 80 gives "N" for a 标准型 customer and "Y"
     * otherwise.
     */
    private static String getResult(Bundle bd, int score) {
        String result;
        result = "N";
        String customer = bd.getString("customer");
        String kind = bd.getString("kind");
        if (kind == null) return result;
        if (customer != null && customer.contains("标准型")) {
            switch (kind) {
                case "A":
                case "B":
                case "C":
                case "F":
                case "H":
                    if (score >= 85) {
                        result = "Y";
                    }
                    break;
                case "D":
                    if (score >= 90) {
                        result = "Y";
                    }
                    break;
                case "E":
                case "W":
                    if (score >= 70) {
                        result = "Y";
                    }
                    break;
            }
        } else {
            switch (kind) {
                case "A":
                case "B":
                case "C":
                case "F":
                case "H":
                case "E":
                case "W":
                    if (score >= 70) {
                        result = "Y";
                    }
                    break;
                case "D":
                    if (score >= 90) {
                        result = "Y";
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Reads score, duty_grade, duty_unit and kind from bd. Grade A costs 100, B and D cost 10, C
     * costs 3, and any other grade or null costs 0. duty_unit is a comma-separated list: on the
     * first two-character unit that matches the pattern for kind, the method adds the deduction
     * and returns at once. With no match, a null unit list or a kind outside A, B, C, D, E, F, H
     * and W, score comes back unchanged.
     */
    static int getScore(Bundle bd) {
        int score, deduct_score = 0;
        score = bd.getInt("score");
        String duty_grade = bd.getString("duty_grade");
        String duty_unit = bd.getString("duty_unit");
        String kind = bd.getString("kind");
        if (duty_grade != null) {
            switch (duty_grade) {
                case "A":
                    deduct_score = 100;
                    break;
                case "B":
                case "D":
                    deduct_score = 10;
                    break;
                case "C":
                    deduct_score = 3;
                    break;
            }
        }
        if (duty_unit != null) {
            String[] duty_units = duty_unit.split(",");
            Pattern pattern;
            Matcher matcher;
            if (kind != null) {
                // index stays -1 for an unlisted kind, which matches no case below, so no
                // deduction applies.
                int index = -1;
                switch (kind) {
                    case "A":
                        index = 0;
                        break;
                    case "B":
                        index = 1;
                        break;
                    case "C":
                        index = 2;
                        break;
                    case "D":
                        index = 3;
                        break;
                    case "F":
                        index = 4;
                        break;
                    case "E":
                        index = 5;
                        break;
                    case "H":
                        index = 6;
                        break;
                    case "W":
                        index = 7;
                        break;
                }
                String regex;
                switch (index) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Kinds A, B, C, D and F count a unit whose first character is 2 or 5 and
                        // whose second character is anything but 0, 9 or B. Example: "2A" matches,
                        // while "20" and "3A" do not; "25X" is skipped because only units of
                        // length 2 are tested.
                        regex = "[25][^09B]";
                        for (String d_unit : duty_units) {
                            if (d_unit.length() == 2) {
                                pattern = Pattern.compile(regex);
                                matcher = pattern.matcher(d_unit);
                                boolean res = matcher.find();
                                if (res) {
                                    return score + deduct_score;
                                }
                            }
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                        // Kinds E, H and W also accept 4 as the first character, so "4C" counts
                        // here but not for A, B, C, D or F.
                        regex = "[425][^09B]";
                        for (String d_unit : duty_units) {
                            if (d_unit.length() == 2) {
                                pattern = Pattern.compile(regex);
                                matcher = pattern.matcher(d_unit);
                                boolean res = matcher.find();
                                if (res) {
                                    return score + deduct_score;
                                }
                            }
                        }
                        break;
                }
            }
        }
        // Keeps the unchanged total non-negative when the caller passed a negative score; the
        // early returns above skip this step.
        if (score < 0) {
            score = 0;
        }
        LogModel.i(TAG, "1score:" + score);
        return score;
    }
}
