/*
 * Adds a SpinningItemRenderer, keyed by SpinningItemRenderState.class, to the renderer map held by
 * the game's class_11228 instance, which is fetched through a mixin accessor. All fields are found
 * by reflection. The buffer-source field is matched by declared type when the class loads. The
 * renderer map is matched first by generic signature, and, if that fails, lazily by looking at the
 * contents of each Map field on a live instance. If the map rejects put, it is copied into a
 * mutable map and written back into the field. Static flags make each log message appear at most
 * once per run, and every path reports success as a boolean.
 */
package never.metki.metki.client.render;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_11228;
import net.minecraft.class_11239;
import net.minecraft.class_11256;
import net.minecraft.class_310;
import net.minecraft.class_4597;

import never.metki.metki.client.config.preview.SpinningItemRenderState;
import never.metki.metki.mixin.client.GameRendererAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers PingIt's PIP renderer into NeoForge/Vanilla's GuiRenderer without changing the renderer
 * implementation classes.
 *
 * <p>Private GuiRenderer fields are looked up by type, generic signature or contents rather than by name.
 */
public final class PictureInPictureCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger("PingIt/PictureInPicture");

    /**
     * Resolved once at class load as the first declared field whose type is assignable to
     * class_4597.class_4598; if none matches it stays null and every registration attempt fails.
     */
    private static final Field GUI_RENDERER_BUFFER_SOURCE_FIELD =
            findFieldByType(class_11228.class, class_4597.class_4598.class);

    /**
     * Not final: when the signature lookup finds nothing it stays null, and
     * findPictureInPictureRenderersField fills and caches it from a live instance.
     */
    private static Field guiRendererPipRenderersField =
            findPictureInPictureRenderersFieldBySignature();

    /**
     * Each flag is set after its first message and never reset, so repeated per-call failures do
     * not flood the log.
     */
    private static boolean missingFieldsLogged;
    private static boolean failedAccessLogged;
    private static boolean registeredLogged;

    private PictureInPictureCompat() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean ensureSpinningItemRendererRegistered(class_310 minecraft) {
        if (minecraft == null || minecraft.field_1773 == null) {
            return false;
        }

        class_11228 guiRenderer = ((GameRendererAccessor) minecraft.field_1773).metki$getGuiRenderer();
        // Called before the null check; the contents lookup returns null for a null renderer,
        // which then falls into the failure branch below.
        Field renderersField = findPictureInPictureRenderersField(guiRenderer);
        if (guiRenderer == null || GUI_RENDERER_BUFFER_SOURCE_FIELD == null || renderersField == null) {
            // Even without the expected fields, a Map field that already holds the key and whose
            // values are all pool objects counts as registered.
            if (hasRegisteredRendererPool(guiRenderer)) {
                return true;
            }
            logMissingFields(guiRenderer, renderersField);
            return false;
        }

        Map<Class<? extends class_11256>, class_11239<?>> renderers =
                getPictureInPictureRenderers(guiRenderer, renderersField);
        class_4597.class_4598 bufferSource = getBufferSource(guiRenderer);

        if (renderers == null || bufferSource == null) {
            if (hasRegisteredRendererPool(guiRenderer)) {
                return true;
            }
            return false;
        }

        // An existing entry is kept as is, so repeated calls never build a second renderer.
        if (renderers.containsKey(SpinningItemRenderState.class)) {
            return true;
        }

        // A failed registration returns false without logging success, so the info message can
        // still appear on a later successful call.
        if (!registerRenderer(guiRenderer, renderersField, renderers, bufferSource)) {
            return false;
        }

        if (!registeredLogged) {
            LOGGER.info("Registered 3D block preview renderer via GuiRenderer field '{}' ({} registered PIP renderers).",
                    renderersField.getName(), getPictureInPictureRendererCount(guiRenderer, renderersField));
            registeredLogged = true;
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean registerRenderer(
            class_11228 guiRenderer,
            Field renderersField,
            Map<Class<? extends class_11256>, class_11239<?>> renderers,
            class_4597.class_4598 bufferSource
    ) {
        // Built before the put so the same instance is reused if the map has to be copied.
        class_11239<?> renderer = new SpinningItemRenderer(bufferSource);
        try {
            renderers.put(SpinningItemRenderState.class, renderer);
            return true;
        } catch (UnsupportedOperationException ignored) {
            return replaceImmutableRendererMap(guiRenderer, renderersField, renderers, renderer);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean replaceImmutableRendererMap(
            class_11228 guiRenderer,
            Field renderersField,
            Map<Class<? extends class_11256>, class_11239<?>> renderers,
            class_11239<?> renderer
    ) {
        try {
            // LinkedHashMap keeps the iteration order of the existing entries and places the new
            // renderer last.
            Map<Class<? extends class_11256>, class_11239<?>> mutableRenderers = new LinkedHashMap<>(renderers);
            mutableRenderers.put(SpinningItemRenderState.class, renderer);
            // Anything still holding a reference to the old map keeps seeing that map, without the
            // new entry.
            renderersField.set(guiRenderer, mutableRenderers);
            return true;
        } catch (IllegalAccessException | RuntimeException exception) {
            LOGGER.warn("Cannot replace immutable GuiRenderer PIP renderer map for 3D block preview.", exception);
            return false;
        }
    }

    private static int getPictureInPictureRendererCount(class_11228 guiRenderer, Field renderersField) {
        Map<Class<? extends class_11256>, class_11239<?>> renderers =
                getPictureInPictureRenderers(guiRenderer, renderersField);
        // -1 marks an unreadable field; the count is used only in the log message.
        return renderers == null ? -1 : renderers.size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<Class<? extends class_11256>, class_11239<?>> getPictureInPictureRenderers(
            class_11228 guiRenderer,
            Field renderersField
    ) {
        try {
            // Unchecked cast of whatever the field holds; a null value returns null, which callers
            // treat the same as a failed read.
            return (Map<Class<? extends class_11256>, class_11239<?>>) renderersField.get(guiRenderer);
        } catch (IllegalAccessException ignored) {
            logAccessFailure(renderersField);
            return null;
        }
    }

    private static class_4597.class_4598 getBufferSource(class_11228 guiRenderer) {
        try {
            return (class_4597.class_4598) GUI_RENDERER_BUFFER_SOURCE_FIELD.get(guiRenderer);
        } catch (IllegalAccessException ignored) {
            logAccessFailure(GUI_RENDERER_BUFFER_SOURCE_FIELD);
            return null;
        }
    }

    private static Field findPictureInPictureRenderersField(class_11228 guiRenderer) {
        // A cached field is reused without checking it against this instance.
        if (guiRendererPipRenderersField != null) {
            return guiRendererPipRenderersField;
        }
        // A null result is stored as null, so the contents scan runs again on the next call until
        // it finds a match.
        guiRendererPipRenderersField = findPictureInPictureRenderersFieldByContents(guiRenderer);
        return guiRendererPipRenderersField;
    }

    private static Field findPictureInPictureRenderersFieldBySignature() {
        // The first Map field whose generic value type is class_11239 wins; setAccessible is done
        // here so later get and set calls can reach it.
        for (Field field : class_11228.class.getDeclaredFields()) {
            if (!Map.class.isAssignableFrom(field.getType()) || !isPictureInPictureRendererMap(field.getGenericType())) {
                continue;
            }
            field.setAccessible(true);
            return field;
        }
        return null;
    }

    private static Field findPictureInPictureRenderersFieldByContents(class_11228 guiRenderer) {
        if (guiRenderer == null) {
            return null;
        }

        // Reads the current value of every Map-typed field and keeps the first one whose contents
        // look like the renderer registry.
        for (Field field : class_11228.class.getDeclaredFields()) {
            if (!Map.class.isAssignableFrom(field.getType())) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(guiRenderer);
                if (!(value instanceof Map<?, ?> map)) {
                    continue;
                }
                if (looksLikePictureInPictureRegistry(map)) {
                    return field;
                }
            } catch (IllegalAccessException ignored) {
                // An unreadable field is logged and skipped, and the scan moves on to the next
                // field.
                logAccessFailure(field);
            }
        }
        return null;
    }

    private static boolean looksLikePictureInPictureRegistry(Map<?, ?> map) {
        // An empty map gives no evidence either way and is rejected, so a registry that is still
        // empty cannot be found this way.
        if (map.isEmpty()) {
            return false;
        }

        boolean classKeys = true;
        boolean rendererValues = true;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Every entry is checked; one key that is not a Class, or one value that is not a
            // class_11239, makes the whole map fail.
            classKeys &= entry.getKey() instanceof Class<?>;
            rendererValues &= class_11239.class.isInstance(entry.getValue());
        }
        return classKeys && rendererValues;
    }

    private static boolean isPictureInPictureRendererMap(Type genericType) {
        if (!(genericType instanceof ParameterizedType parameterizedType)) {
            return false;
        }

        Type[] arguments = parameterizedType.getActualTypeArguments();
        // A Map generic signature has exactly two type arguments, key and value.
        if (arguments.length != 2) {
            return false;
        }

        Type valueType = arguments[1];
        // For a value type such as class_11239<?> the raw type is taken, so the comparison below
        // is on the plain class name.
        if (valueType instanceof ParameterizedType valueParameterizedType) {
            valueType = valueParameterizedType.getRawType();
        }

        return valueType.getTypeName().equals(class_11239.class.getName());
    }

    private static boolean hasRegisteredRendererPool(class_11228 guiRenderer) {
        if (guiRenderer == null) {
            return false;
        }

        for (Field field : class_11228.class.getDeclaredFields()) {
            if (!Map.class.isAssignableFrom(field.getType())) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(guiRenderer);
                if (!(value instanceof Map<?, ?> map)) {
                    continue;
                }
                // Matches a map that has the key and whose values are all pool objects; the pool
                // test goes by class name, so no compile-time reference to that class is needed.
                if (map.containsKey(SpinningItemRenderState.class) && map.values().stream().allMatch(PictureInPictureCompat::isPictureInPictureRendererPool)) {
                    return true;
                }
            } catch (IllegalAccessException ignored) {
                logAccessFailure(field);
            }
        }
        return false;
    }

    private static boolean isPictureInPictureRendererPool(Object value) {
        // Compared by fully qualified name, so this works whether or not that class is present;
        // null values never match.
        return value != null
                && value.getClass().getName().equals("net.neoforged.neoforge.client.gui.PictureInPictureRendererPool");
    }

    private static void logMissingFields(class_11228 guiRenderer, Field renderersField) {
        if (missingFieldsLogged) {
            return;
        }
        // Logs only whether each piece was found (booleans), to show which lookup failed.
        LOGGER.warn("Cannot register 3D block preview renderer. guiRenderer={}, bufferSourceField={}, pipRenderersField={}.",
                guiRenderer != null,
                GUI_RENDERER_BUFFER_SOURCE_FIELD != null,
                renderersField != null);
        missingFieldsLogged = true;
    }

    private static void logAccessFailure(Field field) {
        if (failedAccessLogged) {
            return;
        }
        LOGGER.warn("Cannot access GuiRenderer field '{}' for 3D block preview renderer registration.",
                field == null ? "<missing>" : field.getName());
        failedAccessLogged = true;
    }

    private static Field findFieldByType(Class<?> owner, Class<?> fieldType) {
        for (Field field : owner.getDeclaredFields()) {
            // Assignable rather than equal, so a field declared with a subtype also matches; the
            // first match in getDeclaredFields order is returned.
            if (!fieldType.isAssignableFrom(field.getType())) {
                continue;
            }
            field.setAccessible(true);
            return field;
        }
        return null;
    }
}
