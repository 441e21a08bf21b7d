package com.amazon.logica.evaluators;

/**
 * Enumeration of Fire Tv realms that could be served by XPC.
 */
public enum Realm {
    /**
     * Specifies that criterion is applied in Amazon realm of
     * Fire Tv product's XPC environment.
     */
    Any,
    /** North American Amazon realm of Fire Tv product's XPC environment. */
    NAAmazon,
    /** US Amazon realm of Fire Tv product's XPC environment. */
    USAmazon,
    /** Canadian Amazon realm of Fire Tv product's XPC environment. */
    CAAmazon,
    /** Brazilian Amazon realm of Fire Tv product's XPC environment. */
    BRAmazon,
    /** European Amazon realm of Fire Tv product's XPC environment. */
    EUAmazon,
    /** UK Amazon realm of Fire Tv product's XPC environment. */
    GBAmazon,
    /** French Amazon realm of Fire Tv product's XPC environment. */
    FRAmazon,
    /** German Amazon realm of Fire Tv product's XPC environment. */
    DEAmazon,
    /** Italian Amazon realm of Fire Tv product's XPC environment. */
    ITAmazon,
    /** Spanish Amazon realm of Fire Tv product's XPC environment. */
    ESAmazon,
    /** Dutch Amazon realm of Fire Tv product's XPC environment. */
    NLAmazon,
    /** Indian Amazon realm of Fire Tv product's XPC environment. */
    INAmazon,
    /** Far Eastern Amazon realm of Fire Tv product's XPC environment. */
    FEAmazon,
    /** Japanese Amazon realm of Fire Tv product's XPC environment. */
    JPAmazon,
    /** Australian Amazon realm of Fire Tv product's XPC environment. */
    AUAmazon,
    /** Chinese Amazon realm of Fire Tv product's XPC environment. */
    CNAmazon
}
