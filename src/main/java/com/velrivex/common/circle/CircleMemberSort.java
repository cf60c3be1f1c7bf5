/*
 * Orders circle members for display: each member's name is reduced to an initial-letter spell, a
 * leading block of managers keeps its given order, and the remaining members are sorted with a
 * Chinese-locale collator. The tagged variant also builds an index with one tag entry per first
 * letter, plus a "#" tag placed just before members whose spell starts with a digit. One of the
 * two builder methods fills the shared lists from a fresh member list; the getAfter... methods
 * then edit those same lists and rebuild allList as managers followed by sorted members. Sorting
 * reports its progress through OnCompareListener.
 */
package com.velrivex.common.circle;

import com.github.promeg.pinyinhelper.Pinyin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CircleMemberSort {
    private OnCompareListener onCompareListener;
    /**
     * compareNum counts collator comparisons across sorts, and compareTotal is the estimate
     * treated as 100% progress.
     */
    private int compareNum = 0;
    private int compareTotal = 0;
    /**
     * Number of members whose spell starts with a digit; these sort to the tail, and the "#" tag
     * is inserted just before them.
     */
    private int digitNum = 0;

    /**
     * The list returned by the builder and getAfter... methods; it is the same object each time,
     * so callers holding it see later rebuilds.
     */
    private List<CircleInfo.CircleMemberInfo> allList = new ArrayList<CircleInfo.CircleMemberInfo>();
    private List<CircleInfo.CircleMemberInfo> managerList = new ArrayList<CircleInfo.CircleMemberInfo>();
    private List<CircleInfo.CircleMemberInfo> simpleMemberList = new ArrayList<CircleInfo.CircleMemberInfo>();
    /**
     * Synthetic tag entries with isTag set, a lowercase one-letter spell and its uppercase
     * upper_spell; firstLetterList holds their keys.
     */
    private List<CircleInfo.CircleMemberInfo> firstLetterItemList = new ArrayList<CircleInfo.CircleMemberInfo>();
    private  List<CircleInfo.CircleMemberInfo> simpleMemberWithTagList = new ArrayList<CircleInfo.CircleMemberInfo>();
    private List<String> firstLetterList = new ArrayList<String>();
    private Compare compare = new Compare();

    /**
     * Rebuilds the letter tags from members whose spell is already set and leaves
     * simpleMemberWithTagList as members followed by tags, unsorted; callers sort it and add the
     * "#" tag themselves.
     */
    public void setSpellTag(List<CircleInfo.CircleMemberInfo> list) {
        if(firstLetterList!=null|| firstLetterList.size()>0) {
            firstLetterList.removeAll(firstLetterList);
        }

        if(simpleMemberWithTagList!=null|| simpleMemberWithTagList.size()>0) {
            simpleMemberWithTagList.removeAll(simpleMemberWithTagList);
        }

        if (firstLetterItemList != null || firstLetterItemList.size() > 0) {
            firstLetterItemList.removeAll(firstLetterItemList);
        }
        digitNum = 0;
        String firstLetter;
        for(int i=0;i<list.size();i++) {
            // Each spell must be non-empty, since charAt(0) is read; digit-led members are only
            // counted and get no letter tag.
            if(Character.isDigit(list.get(i).spell.charAt(0))) {
                digitNum++;
                continue;
            }
            // Upper-casing the key makes "a" and "A" share a single tag.
            firstLetter = ""+list.get(i).spell.charAt(0);
            firstLetter = firstLetter.toUpperCase();
            if(!firstLetterList.contains(firstLetter)) {
                CircleInfo.CircleMemberInfo item = new CircleInfo.CircleMemberInfo();
                item.isTag = true;
                item.type = 0;
                item.spell = firstLetter.toLowerCase();
                item.upper_spell = firstLetter.toUpperCase();
                firstLetterItemList.add(item);
                firstLetterList.add( firstLetter );
            }
        }
        simpleMemberWithTagList.addAll(list);
        simpleMemberWithTagList.addAll(firstLetterItemList);
    }

    /**
     * Expects the first managerNum+1 entries of list to be managers; computes spells, builds tags
     * for type 0 members, sorts the rest and rewrites list in place as managers then tagged
     * members.
     */
    public List<CircleInfo.CircleMemberInfo> getCircleMembersSortWithTag(List<CircleInfo.CircleMemberInfo> list, int managerNum) {
        if (list != null) {
            // Rough comparison-count estimate for the progress bar, e.g. 40 members give a total
            // of 300.
            compareTotal = (int) (list.size()*  7.5f );//方法调用排序的系数估算

            if (firstLetterList != null || firstLetterList.size() > 0) {
                firstLetterList.removeAll(firstLetterList);
            }

            if (simpleMemberWithTagList != null || simpleMemberWithTagList.size() > 0) {
                simpleMemberWithTagList.removeAll(simpleMemberWithTagList);
            }

            if (firstLetterItemList != null || firstLetterItemList.size() > 0) {
                firstLetterItemList.removeAll(firstLetterItemList);
            }

            String firstLetter;
            String spell;
            digitNum = 0;
            for (int i = 0; i < list.size(); i++) {
                spell = getStringSpell(list.get(i).name);
                list.get(i).spell = spell;
                list.get(i).upper_spell = spell.toUpperCase();
                // Only type 0 members add letter tags or count toward digitNum.
                if (list.get(i).type == 0) {
                    if (Character.isDigit(list.get(i).spell.charAt(0))) {
                        digitNum++;
                    } else {
                        firstLetter = "" + list.get(i).spell.charAt(0);
                        if (!firstLetterList.contains(firstLetter)) {
                            CircleInfo.CircleMemberInfo item = new CircleInfo.CircleMemberInfo();
                            item.isTag = true;
                            item.type = 0;
                            item.spell = firstLetter.toLowerCase();
                            item.upper_spell = firstLetter.toUpperCase();
                            firstLetterItemList.add(item);
                            firstLetterList.add(firstLetter);
                        }
                    }
                }
            }
            managerList.removeAll(managerList);
            simpleMemberList.removeAll(simpleMemberList);
            simpleMemberWithTagList.removeAll(simpleMemberWithTagList);
            allList.removeAll(allList);

            // managerNum counts from zero here: managerNum 2 takes entries 0, 1 and 2 as managers.
            managerList.addAll(list.subList(0,managerNum+1));
            for(int i=0;i<managerList.size();i++){
                CircleInfo.CircleMemberInfo tem = managerList.get(i);
                list.remove(tem);
            }
            simpleMemberList.addAll(list);

            simpleMemberWithTagList.addAll(simpleMemberList);
            simpleMemberWithTagList.addAll(firstLetterItemList);
            // Tags are sorted together with members; a one-letter tag spell is a prefix of the
            // names sharing its letter, so it collates at the head of them.
            Collections.sort(simpleMemberWithTagList, compare);
            if (digitNum != 0) {
                CircleInfo.CircleMemberInfo item = new CircleInfo.CircleMemberInfo();
                item.isTag = true;
                item.type = 0;
                item.spell = "#";
                item.upper_spell = "#";
                firstLetterList.add("#");
                firstLetterItemList.add(item);
                // Compare puts digit-led spells last, so inserting at size - digitNum lands before
                // them: with 10 entries and 3 digit names, "#" goes to index 7.
                simpleMemberWithTagList.add(simpleMemberWithTagList.size() - digitNum, item);
            }

            // The caller's list and allList both end up holding managers followed by the tagged,
            // sorted members.
            list.removeAll(list);
            list.addAll(managerList);
            list.addAll(simpleMemberWithTagList);
            allList.addAll(list);
        }

        return allList;

    }

    /**
     * Same manager split and sort as the tagged variant, but without tag entries; the tag lists
     * and digitNum are left untouched.
     */
    public List<CircleInfo.CircleMemberInfo> getCircleMembersSort(List<CircleInfo.CircleMemberInfo> list,int managerNum) {
        if (list != null) {
            compareTotal = (int) (list.size() *  7.5f);//方法调用排序的系数估算

            if(simpleMemberList!=null||simpleMemberList.size()>0) {
                simpleMemberList.removeAll(simpleMemberList);
            }

            if(managerList!=null||managerList.size()>0) {
                managerList.removeAll(managerList);
            }

            if(allList!=null||allList.size()>0) {
                allList.removeAll(allList);
            }

            String spell;
            for (int i = 0; i < list.size(); i++) {
                spell = getStringSpell(list.get(i).name);
                list.get(i).spell = spell;
                list.get(i).upper_spell = spell.toUpperCase();

            }

            // As in the tagged variant, entries 0 through managerNum are taken as managers.
            managerList.addAll(list.subList(0,managerNum+1));
            for(int i=0;i<managerList.size();i++){
                CircleInfo.CircleMemberInfo tem = managerList.get(i);
                list.remove(tem);
            }
            simpleMemberList.addAll(list);
            Collections.sort(simpleMemberList, compare);

            list.removeAll(list);
            list.addAll(managerList);
            list.addAll(simpleMemberList);
            allList.addAll(list);

        }
        return allList;

    }

    /**
     * Promotes a member: position indexes allList (managers, then tagged members), and the member
     * is inserted into managerList at index managerNum.
     */
    public List<CircleInfo.CircleMemberInfo> getAfterSetManagerList(int position,int managerNum) {
        if(allList!=null&&simpleMemberList!=null){
            CircleInfo.CircleMemberInfo tem = allList.get(position);
            simpleMemberList.remove(tem);
            managerList.add(managerNum,tem);

            // Spells are already set by an earlier build, so only tags and digitNum are re-derived
            // before sorting.
            setSpellTag(simpleMemberList);

            Collections.sort(simpleMemberWithTagList, compare);
            if (digitNum != 0) {
                CircleInfo.CircleMemberInfo item = new CircleInfo.CircleMemberInfo();
                item.isTag = true;
                item.type = 0;
                item.spell = "#";
                item.upper_spell = "#";
                firstLetterList.add("#");
                firstLetterItemList.add(item);
                simpleMemberWithTagList.add(simpleMemberWithTagList.size() - digitNum, item);
            }

            allList.removeAll(allList);
            allList.addAll(managerList);
            allList.addAll(simpleMemberWithTagList);
        }
        return allList;
    }

    /**
     * Demotes a manager: position indexes managerList, not allList; the member rejoins the others
     * and the tagged list is re-sorted.
     */
    public List<CircleInfo.CircleMemberInfo> getAfterCancelManagerList(int position) {
        if(managerList!=null&&allList!=null){
            CircleInfo.CircleMemberInfo tem = managerList.get(position);
            managerList.remove(position);
            simpleMemberList.add(tem);
            setSpellTag(simpleMemberList);
            Collections.sort(simpleMemberWithTagList, compare);
            if (digitNum != 0) {
                CircleInfo.CircleMemberInfo item = new CircleInfo.CircleMemberInfo();
                item.isTag = true;
                item.type = 0;
                item.spell = "#";
                item.upper_spell = "#";
                firstLetterList.add("#");
                firstLetterItemList.add(item);
                simpleMemberWithTagList.add(simpleMemberWithTagList.size() - digitNum, item);
            }

            allList.removeAll(allList);
            allList.addAll(managerList);
            allList.addAll(simpleMemberWithTagList);
        }
        return allList;
    }

    /**
     * type 0 removes an ordinary member and rebuilds tags, type 2 removes a manager; any other
     * type just rebuilds allList from the current lists.
     */
    public List<CircleInfo.CircleMemberInfo> getAfterRemoveMemberList(int position,int type) {
        if(allList!=null){
            // Read before allList is cleared on the next line.
            CircleInfo.CircleMemberInfo tem = allList.get(position);

            allList.removeAll(allList);

            if(type ==0) {

                simpleMemberList.remove(tem);
                setSpellTag(simpleMemberList);
                Collections.sort(simpleMemberWithTagList, compare);


                if (digitNum != 0) {
                    CircleInfo.CircleMemberInfo item = new CircleInfo.CircleMemberInfo();
                    item.isTag = true;
                    item.type = 0;
                    item.spell = "#";
                    item.upper_spell = "#";
                    firstLetterList.add("#");
                    firstLetterItemList.add(item);
                    simpleMemberWithTagList.add(simpleMemberWithTagList.size() - digitNum, item);
                }

            }else if(type ==2) {
                managerList.remove(tem);
            }

            allList.addAll(managerList);
            allList.addAll(simpleMemberWithTagList);
        }
        return allList;
    }

    public List<CircleInfo.CircleMemberInfo> getAllList() {
        return allList;
    }

    public List<CircleInfo.CircleMemberInfo> getManagerList() {
        return managerList;
    }

    public List<CircleInfo.CircleMemberInfo> getSimpleMemberList() {
        return simpleMemberList;
    }

    public void setAllList(List<CircleInfo.CircleMemberInfo> allList) {
        this.allList = allList;
    }

    public void setManagerList(List<CircleInfo.CircleMemberInfo> managerList) {
        this.managerList = managerList;
    }

    public void setSimpleMemberList(List<CircleInfo.CircleMemberInfo> simpleMemberList) {
        this.simpleMemberList = simpleMemberList;
    }

    /**
     * Replaces each Chinese character with the first letter of its pinyin and upper-cases
     * everything else, e.g. "ab1" becomes "AB1"; an empty name gives "".
     */
    private String getStringSpell(String data){
        String spell="";
        for(int i=0;i<data.length();i++) {
            if (Pinyin.isChinese(data.charAt(i))) {
                String letter = Pinyin.toPinyin(data.charAt(i));
                spell += letter.charAt(0);
            } else {
                String letter="";
                letter += data.charAt(i);
                spell += letter.toUpperCase();
            }
        }
        return spell;
    }

    public void setOnCompareListener(OnCompareListener listener) {
        this.onCompareListener = listener;
    }

    /**
     * Sorts the stored keys in place, moves "#" to the end and puts "@" first when non-empty, e.g.
     * [B, A, #] becomes [@, A, B, #].
     */
    public List<String> getFirstLetterList() {
        Collections.sort(firstLetterList);
        if(firstLetterList.contains("#")){
            firstLetterList.remove("#");
            firstLetterList.add("#");
        }
        if(firstLetterList.size()>0){
            firstLetterList.add(0,"@");
        }
        return firstLetterList;
    }

    public List<CircleInfo.CircleMemberInfo> getFirstLetterItemList() {
        return firstLetterItemList;
    }

    /**
     * Finds a tag entry by its uppercase key; returns null when no tag has that key.
     */
    public CircleInfo.CircleMemberInfo getFirstLetterItem(String tag) {
        for(int i=0;i<firstLetterItemList.size();i++){
            if(firstLetterItemList.get(i).upper_spell.equals(tag)){
                return firstLetterItemList.get(i);
            }
        }
        return null;
    }

    public interface OnCompareListener{
        public void onCompare(int progress);
    }

    /**
     * Digit-led spells sort after all others; otherwise the Chinese collation keys decide, and
     * only these collator comparisons count toward progress.
     */
    class Compare implements Comparator {
        Collator collator = Collator.getInstance(Locale.CHINA);
        @Override
        public int compare(Object lhs, Object rhs) {

            int result = 0;
            CircleInfo.CircleMemberInfo l = (CircleInfo.CircleMemberInfo) lhs;
            CircleInfo.CircleMemberInfo r = (CircleInfo.CircleMemberInfo) rhs;

            String leftString = l.spell;
            String rightString = r.spell;

            if(Character.isDigit(leftString.charAt(0)) && !Character.isDigit(rightString.charAt(0))){
                result = 1;
            }else if(Character.isDigit(rightString.charAt(0)) && !Character.isDigit(leftString.charAt(0))){
                result = -1;
            }else {
                result = collator.getCollationKey(leftString).compareTo(collator.getCollationKey(rightString));
                compareNum++;

                if (onCompareListener != null) {
                    int progress;
                    // Progress is capped at 100, e.g. 150 comparisons of an estimated 300 report
                    // 50.
                    if (compareNum < compareTotal) {
                        progress = (int) ((float) compareNum / (float) compareTotal * 100f);
                    } else {
                        progress = 100;
                    }
                    onCompareListener.onCompare(progress);
                }
            }

            return result;
        }
    }
}
