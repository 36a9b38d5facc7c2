// Replacement for Puffish Skills' BuiltinJson: attribute ids and operation names from JSON.
package net.puffish.skillsmod.api.json;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class BuiltinJson {
    private BuiltinJson() {
    }

    public static Result<Attribute, Problem> parseAttribute(JsonElement element) {
        String text = element.getJson().isJsonPrimitive() ? element.getJson().getAsString() : "";
        ResourceLocation id = ResourceLocation.tryParse(text);
        Attribute attribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
        return attribute != null ? Result.success(attribute) : Result.failure(Problem.message("Expected a valid attribute, got `" + element.getJson() + "`"));
    }

    /**
     * Takes add_value, add_multiplied_base or add_multiplied_total.
     */
    public static Result<AttributeModifier.Operation, Problem> parseAttributeOperation(JsonElement element) {
        String text = element.getJson().isJsonPrimitive() ? element.getJson().getAsString() : "";
        return Arrays.stream(AttributeModifier.Operation.values())
                .filter(operation -> operation.name().toLowerCase(Locale.ROOT).equals(text))
                .findFirst()
                .map(Result::<AttributeModifier.Operation, Problem>success)
                .orElseGet(() -> Result.failure(Problem.message("Expected a valid attribute operation, got `" + element.getJson() + "`")));
    }
}
