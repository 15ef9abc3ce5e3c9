/*
 * Declares an empty Banners class with no members.
 */
package br.com.renrivo.redepampa.globals;

public class Banners {
}
