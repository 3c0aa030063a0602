// Stand-in for the installer runtime: the root of the product tree.
package com.installshield.product;

public class Product extends GenericSoftwareObject {
    private final Key mKey = new Key();

    public Key getKey() {
        return mKey;
    }

    public static class Key {
        private String mUID;

        public String getUID() {
            return mUID;
        }

        public void setUID(String uid) {
            mUID = uid;
        }
    }
}
