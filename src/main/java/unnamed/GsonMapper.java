/*
 * Wraps one static Gson whose naming strategy reads the annotations on each field, so
 * serialisation and parsing use the same keys.
 */
package unnamed;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Gson whose field names come from {@link JsonKey} or {@link JsonField}; fields without either keep
 * their own name. Parse errors are Gson's unchecked JsonParseException.
 */
public class GsonMapper {

    private static final FieldNamingStrategy ANNOTATED_NAMES = new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            JsonKey key = f.getAnnotation(JsonKey.class);
            if (key != null) {
                // An empty name falls back to value: @JsonKey("id") maps to "id", while name "uid"
                // wins over any value.
                return key.name().isEmpty() ? key.value() : key.name();
            }
            JsonField field = f.getAnnotation(JsonField.class);
            if (field != null) {
                return field.name().isEmpty() ? field.value() : field.name();
            }
            return f.getName();
        }

        @Override
        public List<String> alternateNames(Field f) {
            JsonKey key = f.getAnnotation(JsonKey.class);
            // Only JsonKey supplies alternate keys for parsing; a JsonField field is read under
            // its one name.
            return key == null ? Collections.<String>emptyList() : Arrays.asList(key.alternate());
        }
    };

    private static final Gson gson = new GsonBuilder().setFieldNamingStrategy(ANNOTATED_NAMES).create();

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
