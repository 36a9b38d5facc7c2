// Replacement for Puffish Skills' RewardConfigContext: a reward's "data" from its category file.
package net.puffish.skillsmod.api.reward;

import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class RewardConfigContext {
    private final com.google.gson.JsonElement data;

    public RewardConfigContext(com.google.gson.JsonElement data) {
        this.data = data;
    }

    public Result<JsonElement, Problem> getData() {
        return data != null ? Result.success(new JsonElement(data)) : Result.failure(Problem.message("Missing property `data`"));
    }
}
