package br.com.telbetix.leitor_manga.fragment;

import a0.x;

import java.util.Map;

/**
 * Discards every result map it receives.
 */
public final class NoOpCallback extends x {
    @Override
    public final void a(Map result) {
    }
}
