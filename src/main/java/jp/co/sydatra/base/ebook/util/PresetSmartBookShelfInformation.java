/*
 * Plain holder for one preset smart bookshelf entry: a name, a condition string, a sync ID and an
 * integer section, each set and read through matching accessors with no validation or link between
 * them.
 */
package jp.co.sydatra.base.ebook.util;

/**
 * プリセットスマート本棚の情報
 *
 */
public class PresetSmartBookShelfInformation {
    /**
     * The string fields start as null and the section as 0 until a setter runs, so readers must
     * allow for unset values.
     */
    private String mName = null;
    private String mCondition = null;
    private String mSyncId = null;
    private int mSection = 0;


    /**
     * @return mCondition
     */
    public String getCondition() {
        return mCondition;
    }

    /**
     * @return mName
     */
    public String getName() {
        return mName;
    }

    /**
     * @return mSection
     */
    public int getSection() {
        return mSection;
    }

    /**
     * @return mSyncId
     */
    public String getSyncId() {
        return mSyncId;
    }

    /**
     * @param pCondition mCondition
     */
    public void setCondition(String pCondition) {
        mCondition = pCondition;
    }

    /**
     * @param pName mName
     */
    public void setName(String pName) {
        mName = pName;
    }

    /**
     * @param pSection mSection
     */
    public void setSection(int pSection) {
        mSection = pSection;
    }

    /**
     * @param pSyncId mSyncId
     */
    public void setSyncId(String pSyncId) {
        mSyncId = pSyncId;
    }
}
