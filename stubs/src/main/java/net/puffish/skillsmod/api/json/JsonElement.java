// Replacement for Puffish Skills' JsonElement, over gson.
package net.puffish.skillsmod.api.json;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class JsonElement {
    private final com.google.gson.JsonElement json;

    public JsonElement(com.google.gson.JsonElement json) {
        this.json = json;
    }

    public com.google.gson.JsonElement getJson() {
        return json;
    }

    public Result<JsonObject, Problem> getAsObject() {
        return json.isJsonObject() ? Result.success(new JsonObject(json.getAsJsonObject())) : Result.failure(Problem.message("Expected an object"));
    }
}
