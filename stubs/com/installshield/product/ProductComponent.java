// Stand-in for the installer runtime: a component, which holds the product actions.
package com.installshield.product;

public class ProductComponent extends GenericSoftwareObject {
}
