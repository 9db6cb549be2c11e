package com.zenrono.flashlib.data;

/**
 * The flash cards of one project, as PersistFlashDataTask keeps them.
 */
public class ProjectFlashCard {
}
