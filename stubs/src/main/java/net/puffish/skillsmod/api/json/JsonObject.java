// Replacement for Puffish Skills' JsonObject, over gson.
package net.puffish.skillsmod.api.json;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class JsonObject {
    private final com.google.gson.JsonObject json;

    public JsonObject(com.google.gson.JsonObject json) {
        this.json = json;
    }

    public Result<JsonElement, Problem> get(String key) {
        return json.has(key) ? Result.success(new JsonElement(json.get(key))) : Result.failure(Problem.message("Missing property `" + key + "`"));
    }

    public Result<Float, Problem> getFloat(String key) {
        return get(key).andThen(element -> element.getJson().isJsonPrimitive() && element.getJson().getAsJsonPrimitive().isNumber()
                ? Result.success(element.getJson().getAsFloat())
                : Result.failure(Problem.message("Expected property `" + key + "` to be a number")));
    }
}
