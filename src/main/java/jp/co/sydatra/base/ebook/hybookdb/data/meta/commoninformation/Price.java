/*
 * Holds one title's pricing data (currency code, yen, normal and discount prices with their in-app
 * product ids and sales flags, tax, points, and free and reservable flags) and moves it between
 * Android components as a Parcel. The Parcel constructor and writeToParcel read and write the same
 * 23 values in the same order. A field added or moved in one must change at the same place in the
 * other, or every later value is read from the wrong slot. Only the tax flag has a setter; in the
 * shown code the other fields are filled only by the Parcel constructor.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 価格
 */
public class Price implements Parcelable {

    private String mCurrencyCode;
    private int mYen;

    private String mDiscountId;
    private String mIapProductId;
    private boolean mIapSalesFlag;
    private int mNormalPrice;

    private String mNormalIapProductId;
    private boolean mNormalIapSalesFlag;
    private int mDiscountPrice;
    private String mDiscountIapProductId;
    private boolean mDiscountIapSalesFlag;
    private String mDiscountInformation;
    private boolean mSaleFlag;
    private int mSaleNormalPrice;
    private int mPriceExcludingTax;
    private boolean mTaxFlag;
    private int mPoints;
    @SuppressWarnings("unused")
    private double mForeignCurrency;
    @SuppressWarnings("unused")
    private String mYenExchange;
    @SuppressWarnings("unused")
    private String mExchangeRates;
    @SuppressWarnings("unused")
    private boolean mObtainable;
    private boolean mFree;
    private boolean mReservable;

    /**
     * Leaves every field at its Java default: null strings, zero prices and false flags, so isFree
     * and isReservable return false until data is read in.
     */
    public Price() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Booleans come back true only
     * when the stored int is 1, so 1 gives true and 0 or any other value gives false.
     */
    protected Price(final Parcel in) {
        mCurrencyCode = in.readString();
        mYen = in.readInt();
        mDiscountId = in.readString();
        mIapProductId = in.readString();
        mIapSalesFlag = in.readInt() == 1 ? true : false;
        mNormalPrice = in.readInt();
        mNormalIapProductId = in.readString();
        mNormalIapSalesFlag = in.readInt() == 1 ? true : false;
        mDiscountPrice = in.readInt();
        mDiscountIapProductId = in.readString();
        mDiscountIapSalesFlag = in.readInt() == 1 ? true : false;
        mDiscountInformation = in.readString();
        mSaleFlag = in.readInt() == 1 ? true : false;
        mSaleNormalPrice = in.readInt();
        mPriceExcludingTax = in.readInt();
        mTaxFlag = in.readInt() == 1 ? true : false;
        mPoints = in.readInt();
        // The double sits between ints and strings in the stream; reading it with a different
        // width would shift every following value.
        mForeignCurrency = in.readDouble();
        mYenExchange = in.readString();
        mExchangeRates = in.readString();
        mObtainable = in.readInt() == 1 ? true : false;
        mFree = in.readInt() == 1 ? true : false;
        mReservable = in.readInt() == 1 ? true : false;
    }

    /**
     * Each boolean is written as 1 or 0 to pair with the "== 1" test on the reading side. The
     * flags argument is not used because no field here is itself Parcelable.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mCurrencyCode);
        out.writeInt(mYen);
        out.writeString(mDiscountId);
        out.writeString(mIapProductId);
        out.writeInt(mIapSalesFlag ? 1 : 0);
        out.writeInt(mNormalPrice);
        out.writeString(mNormalIapProductId);
        out.writeInt(mNormalIapSalesFlag ? 1 : 0);
        out.writeInt(mDiscountPrice);
        out.writeString(mDiscountIapProductId);
        out.writeInt(mDiscountIapSalesFlag ? 1 : 0);
        out.writeString(mDiscountInformation);
        out.writeInt(mSaleFlag ? 1 : 0);
        out.writeInt(mSaleNormalPrice);
        out.writeInt(mPriceExcludingTax);
        out.writeInt(mTaxFlag ? 1 : 0);
        out.writeInt(mPoints);
        out.writeDouble(mForeignCurrency);
        out.writeString(mYenExchange);
        out.writeString(mExchangeRates);
        out.writeInt(mObtainable ? 1 : 0);
        out.writeInt(mFree ? 1 : 0);
        out.writeInt(mReservable ? 1 : 0);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel reads rebuild a Price through the protected constructor; newArray only allocates
     * an array of nulls.
     */
    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(final Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(final int size) {
            return new Price[size];
        }
    };

    /**
     *	割引情報を取得
     *
     *	@return	割引情報
     */
    public String getDiscountInformation() {
        return mDiscountInformation;
    }
    
    /**
     * 元値を取得する
     * 
     * @return 元値
     */
    public int getNormalPrice() {
    	return mNormalPrice;
    }
    
    /**
     * 円価格を取得する
     * 
     * @return 円価格
     */
    public int getYen() {
    	return mYen;
    }

    /**
     *	無料か
     *
     *	@return	無料ならtrue
     */
    public boolean isFree() {
        return mFree;
    }

    /**
     *	購入予約かどうかを取得
     *
     *	@return	trueなら配信前
     */
    public boolean isReservable() {
        return mReservable;
    }

    /**
     *	割り引き中が
     *
     *	@return	割り引き中ならtrue
     */
    public boolean isSalesFlag() {
        // Returns mSaleFlag; the three IAP sales flags are kept separately and have no getters in
        // this class.
        return mSaleFlag;
    }
    
    /**
     * 消費税フラグを設定する
     * 
     * @param isTaxFlag 消費税フラグ
     */
    public void setTaxFlag(boolean isTaxFlag) {
        // This is the class's only mutator. The new value goes out as 1 or 0 on the next
        // writeToParcel.
        mTaxFlag = isTaxFlag;
    }

}
