/*
 * Builds the fixed home-screen menu: nine parent entries and, in a list aligned with them by
 * index, the child entries under each. getPlanParent gives each parent a title, an icon, a row id
 * from "1" to "9" and an expand flag. getPlanChild returns nine child lists, of which only the
 * first four hold entries, matching the four parents whose expand flag is 1. Each child carries a
 * title, a kind string and a two-digit code whose first digit is its group and whose second is its
 * place in that group.
 */
package com.example.ytqcwork.data;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.PrimaryChildEntity;
import com.example.ytqcwork.entity.PrimaryParentEntity;

import java.util.ArrayList;
import java.util.List;

public class PrimaryData {
    //首页 父标题
    public static List<PrimaryParentEntity> getPlanParent() {
        // The three arrays are read with one shared index, so they must stay the same length and
        // in the same order. A shorter icon_id or child array throws
        // ArrayIndexOutOfBoundsException.
        List<PrimaryParentEntity> list = new ArrayList<>();
        String[] menu_text = new String[]{"试车检查", "保养检查", "失约签回", "停用检查", "抽检维护", "调查单", "资料下载", "照片上传", "电梯检测"};
        int[] icon_id = new int[]{R.drawable.menu1, R.drawable.menu2, R.drawable.menu3, R.drawable.menu4, R.drawable.menu5, R.drawable.menu8, R.drawable.menu_dn, R.drawable.menu_up1, R.drawable.menu20};

        int[] child = new int[]{1, 1, 1, 1, 0, 0, 0, 0, 0};
        for (int i = 0; i < menu_text.length; i++) {
            PrimaryParentEntity entity = new PrimaryParentEntity();
            entity.setRow_icon(icon_id[i]);
            entity.setTitle(menu_text[i]);
            // Row ids start at 1, so index 0 gets "1" and index 8 gets "9".
            entity.setRow_id((i + 1) + "");
            entity.setRow_expand(child[i]);
            list.add(entity);
        }
        return list;
    }

    //首页 子标题
    public static ArrayList<List<PrimaryChildEntity>> getPlanChild() {
        // The outer list must hold one entry per parent, in parent order; the four built lists
        // plus five empty ones make nine.
        ArrayList<List<PrimaryChildEntity>> child_list = new ArrayList<>();
        child_list.add(getMenuPlanChild1());
        child_list.add(getMenuPlanChild2());
        child_list.add(getMenuPlanChild3());
        child_list.add(getMenuPlanChild4());
        //其余父标题没有子标题
        child_list.add(new ArrayList<>());
        child_list.add(new ArrayList<>());
        child_list.add(new ArrayList<>());
        child_list.add(new ArrayList<>());
        child_list.add(new ArrayList<>());
        return child_list;
    }

    private static List<PrimaryChildEntity> getMenuPlanChild1() {
        List<PrimaryChildEntity> list = new ArrayList<>();
        String[] menu_text = new String[]{"试车检查A1", "试车检查A2", "试车检查A3", "试车检查A4", "试车检查A5", "试车检查M1","试车检查M2"};
        String[] kinds = new String[]{"A1","A2","A3","A4","A5","M1","M2"};
        for (int i = 0; i < menu_text.length; i++) {
            PrimaryChildEntity entity = new PrimaryChildEntity();
            entity.setTitle(menu_text[i]);
            entity.setKind(kinds[i]);
            // Codes count up from 11, so A1 gets "11" and M2, at index 6, gets "17".
            entity.setCode((11 + i) + "");
            list.add(entity);
        }
        return list;
    }

    private static List<PrimaryChildEntity> getMenuPlanChild2() {
        List<PrimaryChildEntity> list = new ArrayList<>();
        String[] menu_text = new String[]{"保养检查A", "保养检查B", "保养检查C", "保养检查D", "保养检查F","保养检查W"};
        String[] kinds = new String[]{
                "A","B","C","D","F","W"
        };
        for (int i = 0; i < menu_text.length; i++) {
            PrimaryChildEntity entity = new PrimaryChildEntity();
            entity.setTitle(menu_text[i]);
            entity.setKind(kinds[i]);
            // Codes count up from 21, so A gets "21" and W, at index 5, gets "26".
            entity.setCode((21 + i) + "");
            list.add(entity);
        }
        return list;
    }
    private static List<PrimaryChildEntity> getMenuPlanChild3() {
        List<PrimaryChildEntity> list = new ArrayList<>();
        String[] menu_text = new String[]{"保养检查E","保养检查E1","保养检查E2"};
        String[] kinds = new String[]{
                "E","E1","E2"
        };
        for (int i = 0; i < menu_text.length; i++) {
            PrimaryChildEntity entity = new PrimaryChildEntity();
            entity.setTitle(menu_text[i]);
            entity.setKind(kinds[i]);
            // Codes count up from 31, giving "31" to "33" for E, E1 and E2.
            entity.setCode((31 + i) + "");
            list.add(entity);
        }
        return list;
    }
    private static List<PrimaryChildEntity> getMenuPlanChild4() {
        List<PrimaryChildEntity> list = new ArrayList<>();
        String[] menu_text = new String[]{"保养检查H"};
        String[] kinds = new String[]{
                "H"
        };
        for (int i = 0; i < menu_text.length; i++) {
            PrimaryChildEntity entity = new PrimaryChildEntity();
            entity.setTitle(menu_text[i]);
            entity.setKind(kinds[i]);
            // The single entry H gets code "41".
            entity.setCode((41 + i) + "");
            list.add(entity);
        }
        return list;
    }
}
