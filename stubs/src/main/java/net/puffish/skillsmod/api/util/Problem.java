// Replacement for Puffish Skills' Problem: a config error's message.
package net.puffish.skillsmod.api.util;

import java.util.List;
import java.util.stream.Collectors;

public final class Problem {
    private final String message;

    private Problem(String message) {
        this.message = message;
    }

    public static Problem message(String message) {
        return new Problem(message);
    }

    public static Problem combine(List<Problem> problems) {
        return new Problem(problems.stream().map(Problem::toString).collect(Collectors.joining("; ")));
    }

    @Override
    public String toString() {
        return message;
    }
}
