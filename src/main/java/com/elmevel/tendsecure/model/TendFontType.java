/*
 * Names seven font faces as plain constants with no attached data.
 */
package com.elmevel.tendsecure.model;

public enum  TendFontType {
    NOVO_BOOK,
    NOVO_BOLD,
    NOBEL_LIGHT,
    GOTHAM_ROUNDED_LIGHT,
    MONTSERRAT_SEMI_BOLD,
    MONTSERRAT_REGULAR,
    MONTSERRAT_LIGHT
}
