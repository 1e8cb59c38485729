/*
 * Plain holder for gift-order options: an address id and type, a statement type, a wrapping flag
 * and a list of gift cards, each with a number, a PIN and the points to use. Nothing is validated,
 * and unset fields keep Java's defaults of 0, false or null.
 */
package jp.co.sydatra.base.ebook.view.store.flets;

import java.util.ArrayList;

public class GiftInformation {
    /**
     * Inner class, so a GiftCard is created from a GiftInformation instance.
     */
    public class GiftCard {
        private String cardNumber;
        private String cardPin;
        /**
         * Package-private rather than private, so classes in this package can read and write it
         * directly.
         */
        int usePoints;

        public String getCardNumber() {
            return cardNumber;
        }

        public String getCardPin() {
            return cardPin;
        }

        public int getUsePoints() {
            return usePoints;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public void setCardPin(String cardPin) {
            this.cardPin = cardPin;
        }

        public void setUsePoints(int usePoints) {
            this.usePoints = usePoints;
        }
    }

    /**
     * Package-private like usePoints, so the accessors are not the only way to reach it.
     */
    int addressId;
    private int addressType;
    /**
     * Null until setGiftCardArray is called, and the setter stores the list reference it is given.
     */
    private ArrayList<GiftCard> giftCardArray;
    private int statementType;
    private boolean wrappingFlag;

    public int getAddressId() {
        return addressId;
    }

    public int getAddressType() {
        return addressType;
    }

    public ArrayList<GiftCard> getGiftCardArray() {
        return giftCardArray;
    }

    public int getStatementType() {
        return statementType;
    }

    public boolean isWrappingFlag() {
        return wrappingFlag;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public void setGiftCardArray(ArrayList<GiftCard> giftCardArray) {
        this.giftCardArray = giftCardArray;
    }

    public void setStatementType(int statementType) {
        this.statementType = statementType;
    }

    public void setWrappingFlag(boolean wrappingFlag) {
        this.wrappingFlag = wrappingFlag;
    }
}
