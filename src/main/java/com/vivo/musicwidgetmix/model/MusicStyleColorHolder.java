/*
 * Supplies random color schemes for a music style from five category lists and one combined list,
 * all static and shared by every caller. Each category getter fills its list with fixed
 * MusicStyleColor entries the first time it finds the list empty, and later calls return the same
 * list object. getColorByMusicTag maps a style id from SteepMusicStyleData.ColorStyle to one of
 * these lists and draws a random entry through getRandomColor. Id 0 draws from the combined list
 * that getAllStyles builds. getColor resolves the color of a StyleData and substitutes an
 * all-empty MusicStyleColor, so it never returns null.
 */
package com.vivo.musicwidgetmix.model;

import com.vivo.musicwidgetmix.model.SteepMusicStyleData.ColorStyle;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData.MusicStyleColor;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData.StyleData;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 音乐风格管理类
 */
public class MusicStyleColorHolder {

    private static final String TAG = "MusicStyleColorHolder";

    /**
     * 所有风格集合
     */
    private static List<MusicStyleColor> sAllStyles = Collections
            .synchronizedList(new ArrayList<>(31));

    /**
     * 温暖色调
     */
    private static List<MusicStyleColor> sWarmStyles = Collections
            .synchronizedList(new ArrayList<MusicStyleColor>(7));

    /**
     * 轻松色调
     */
    private static List<MusicStyleColor> sRelaxStyles = Collections
            .synchronizedList(new ArrayList<MusicStyleColor>(6));

    /**
     * 甜蜜色调
     */
    private static List<MusicStyleColor> sSweetStyles = Collections
            .synchronizedList(new ArrayList<MusicStyleColor>(5));

    /**
     * 静谧色调
     */
    private static List<MusicStyleColor> sQuietStyles = Collections
            .synchronizedList(new ArrayList<MusicStyleColor>(6));

    /**
     * 怀旧色调
     */
    private static List<MusicStyleColor> sNostaStyles = Collections
            .synchronizedList(new ArrayList<MusicStyleColor>(5));

    /**
     * 获取温暖色调list
     */
    private static List<MusicStyleColor> getWarmStyles() {
        // The list is filled only while it is empty, so repeated calls reuse the seven entries
        // below instead of adding duplicates. Because the shared static list itself is returned, a
        // caller that clears it causes a refill on the next call.
        if (CollectionUtils.isCollectionEmpty(sWarmStyles)) {
            // Arguments run left, right, inter, flipLeft, flipRight, flipInter. An empty inter
            // here makes getInterColor(false) fall back to #000000, while flipInter is always
            // given.
            sWarmStyles.add(new MusicStyleColor("#38D6E5", "#F69F48", "", "#00DBF0",
                    "#F79839", "#2D3536"));
            sWarmStyles.add(new MusicStyleColor("#38D6E5", "#DA4C46", "", "#00DBF0",
                    "#D84E48", "#2D3536"));
            sWarmStyles.add(new MusicStyleColor("#4E54D4", "#DD5858", "", "#5359DC",
                    "#D84E48", "#2D2D36"));
            sWarmStyles.add(new MusicStyleColor("#39C5B7", "#DD5858", "", "#1AD9CC",
                    "#D84E48", "#2D3635"));
            sWarmStyles.add(new MusicStyleColor("#39C5B7", "#F377B7", "", "#1AD9CC",
                    "#F481BC", "#2D3635"));
            sWarmStyles.add(new MusicStyleColor("#F377B7", "#F0C33E", "", "#F67ABA",
                    "#EAB824", "#362D31"));
            sWarmStyles.add(new MusicStyleColor("#53B7ED", "#DA4C46", "", "#34AEF0",
                    "#E1504A", "#2D3336"));
        }
        return sWarmStyles;
    }

    /**
     * 获取轻松色调list
     */
    private static List<MusicStyleColor> getRelaxStyles() {
        // Six relax entries. Unlike the warm set, the last four give a non-empty inter, so their
        // light-mode middle color is that value instead of #000000.
        if (CollectionUtils.isCollectionEmpty(sRelaxStyles)) {
            sRelaxStyles.add(new MusicStyleColor("#3DB5F4", "#EEC66B", "", "#34AEF0",
                    "#F6CA66", "#2D3336"));
            sRelaxStyles.add(new MusicStyleColor("#5AC79D", "#F0C33E", "", "#18D4A5",
                    "#EDBF38", "#2D3632"));
            sRelaxStyles.add(new MusicStyleColor("#75EBEF", "#B7F054", "#448A43", "#5BEFF4",
                    "#B9ED60", "#408F3F"));
            sRelaxStyles.add(new MusicStyleColor("#7CE8D3", "#F78F6D", "#D5474B", "#4AE8D8",
                    "#F69271", "#DB5256"));
            sRelaxStyles.add(new MusicStyleColor("#47D0CD", "#F0E85D", "#289625", "#24DFDB",
                    "#F3EB5D", "#299626"));
            sRelaxStyles.add(new MusicStyleColor("#69E987", "#75EBEF", "#26ACCB", "#5BE27B",
                    "#60EDF1", "#0FA7CA"));
        }
        return sRelaxStyles;
    }

    /**
     * 获取甜蜜色调list
     */
    private static List<MusicStyleColor> getSweetStyles() {
        // Five sweet entries; only the last one leaves inter empty and so falls back to black in
        // light mode.
        if (CollectionUtils.isCollectionEmpty(sSweetStyles)) {
            sSweetStyles.add(new MusicStyleColor("#FFA962", "#FA6B9B", "#C93535", "#F79D52",
                    "#FA6597", "#C42A2A"));
            sSweetStyles.add(new MusicStyleColor("#F6B3B7", "#DA4C46", "#6E2123", "#F7AEB3",
                    "#D84E48", "#6F1A1D"));
            sSweetStyles.add(new MusicStyleColor("#E9734A", "#B49BE4", "#6C3EDE", "#E9734A",
                    "#B692F9", "#6E3AEE"));
            sSweetStyles.add(new MusicStyleColor("#EC6E47", "#F7CB6F", "#D6383D", "#ED774E",
                    "#F7CA68", "#CE282E"));
            sSweetStyles.add(new MusicStyleColor("#E4743E", "#F6B3B7", "", "#ED774E",
                    "#F3AEB2", "#36302D"));
        }
        return sSweetStyles;
    }

    /**
     * 获取静谧色调list
     */
    private static List<MusicStyleColor> getQuietStyles() {
        // All six quiet entries leave inter empty, so in light mode their middle color comes from
        // the #000000 getter fallback.
        if (CollectionUtils.isCollectionEmpty(sQuietStyles)) {
            sQuietStyles.add(new MusicStyleColor("#6B898B", "#EC8F8C", "", "#6C9598",
                    "#F08480", "#2A312F"));
            sQuietStyles.add(new MusicStyleColor("#4E579A", "#E8CFC5", "", "#4D58AD",
                    "#EDCBBE", "#2B2A31"));
            sQuietStyles.add(new MusicStyleColor("#6A5CBB", "#E7C1CE", "", "#6759B8",
                    "#EBBCCC", "#2B2A31"));
            sQuietStyles.add(new MusicStyleColor("#6B898B", "#E8CFC5", "", "#6C9598",
                    "#EAC8BB", "#2A312F"));
            sQuietStyles.add(new MusicStyleColor("#77D9C6", "#F4CAB9", "", "#67E2CA",
                    "#FFCAB5", "#2A2E31"));
            sQuietStyles.add(new MusicStyleColor("#6A5CBB", "#77D9C6", "", "#685ABC",
                    "#71D9C5", "#2A2B31"));
        }
        return sQuietStyles;
    }

    /**
     * 获取怀旧色调list
     */
    private static List<MusicStyleColor> getNostaStyles() {
        // All five nostalgia entries give every color, so no empty-string fallback applies to
        // them; only the dark-mode white override changes their inter colors.
        if (CollectionUtils.isCollectionEmpty(sNostaStyles)) {
            sNostaStyles.add(new MusicStyleColor("#74B6CC", "#77BF82", "#1C3C40", "#62B8D4",
                    "#6BC179", "#1B4044"));
            sNostaStyles.add(new MusicStyleColor("#6994D1", "#996283", "#4A1A5F", "#6491D1",
                    "#9B5F83", "#502064"));
            sNostaStyles.add(new MusicStyleColor("#74B6CC", "#AD8B63", "#3A1D0C", "#6DB7D0",
                    "#B99060", "#401E0A"));
            sNostaStyles.add(new MusicStyleColor("#77BF82", "#BF584D", "#5E120D", "#72C17E",
                    "#BF584D", "#5E120D"));
            sNostaStyles.add(new MusicStyleColor("#CC675C", "#74B6CC", "#3A1D0C", "#D06559",
                    "#6FB4CB", "#3A1D0C"));
        }
        return sNostaStyles;
    }

    /**
     * 获取全部风格颜色
     */
    public static List<MusicStyleColor> getAllStyles() {
        // Filled by concatenating the five category lists in warm, relax, sweet, quiet, nostalgia
        // order, which also fills any category that is still empty. One entry that belongs to no
        // category is then appended: 7+6+5+6+5+1 gives 30 entries. Once this list is filled, later
        // changes to the category lists do not show up here.
        if (CollectionUtils.isCollectionEmpty(sAllStyles)) {
            sAllStyles.addAll(getWarmStyles());
            sAllStyles.addAll(getRelaxStyles());
            sAllStyles.addAll(getSweetStyles());
            sAllStyles.addAll(getQuietStyles());
            sAllStyles.addAll(getNostaStyles());
            sAllStyles.add(new MusicStyleColor("#6B898B", "#DA4C46", "", "#6C9598",
                    "#DA4C46", "#2A312F"));
        }
        return sAllStyles;
    }

    /**
     * 获取指定风格的颜色，tag 为 0 时从全部风格中随机选取
     */
    public static MusicStyleColor getColorByMusicTag(int tag) {
        LogUtils.debug(TAG, "getColorByMusicTag:" + "musicTag=" + tag);
        // Ids 1 to 5 each select one category and 0 selects the combined 30-entry list. Any other
        // value, negatives included, returns null, so callers must handle a null result.
        if (tag == ColorStyle.MUSIC_STYLE_ID_WARM) {
            return getRandomColor(getWarmStyles());
        } else if (tag == ColorStyle.MUSIC_STYLE_ID_RELAX) {
            return getRandomColor(getRelaxStyles());
        } else if (tag == ColorStyle.MUSIC_STYLE_ID_SWEET) {
            return getRandomColor(getSweetStyles());
        } else if (tag == ColorStyle.MUSIC_STYLE_ID_QUIET) {
            return getRandomColor(getQuietStyles());
        } else if (tag == ColorStyle.MUSIC_STYLE_ID_NOSTALGIA) {
            return getRandomColor(getNostaStyles());
        } else if (tag == 0) {
            return getRandomColor(getAllStyles());
        } else {
            return null;
        }
    }

    /**
     * Returns null for an empty list. Otherwise it draws an index in [0, size): for the seven warm
     * entries nextInt(7) yields 0 to 6, so every entry can be picked.
     */
    private static MusicStyleColor getRandomColor(List<MusicStyleColor> list) {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return null;
        }
        // A new Random is made on each call, so consecutive draws do not depend on one another and
        // the same entry can come up twice in a row.
        Random random = new Random();
        return CollectionUtils.getOrNull(list, random.nextInt(list.size()));
    }

    /**
     * Never returns null: a null StyleData, or one whose custom color was set to null, yields a
     * new all-empty MusicStyleColor whose getters report the defaults, e.g. getLeftColor() gives
     * #53B7ED. When a custom color is present, the StyleData's own object is returned, so changing
     * it changes that StyleData.
     */
    public static MusicStyleColor getColor(StyleData data) {
        if (data == null) {
            return new MusicStyleColor("", "", "", "", "", "");
        }
        MusicStyleColor color = data.getCustomColor();
        if (null == color) {
            color = new MusicStyleColor("", "", "", "", "", "");
        }
        return color;
    }
}
