// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.expressions.Expression): the data-driven
// style expressions the map fragments build (get, literal, concat, toString, eq, match/stop). With no renderer,
// an expression is evaluated against a feature only where the stand-in needs its value (layer filters).
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;

import java.util.Objects;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression literal(String value) {
        return new Expression("literal", value);
    }

    public static Expression literal(Number value) {
        return new Expression("literal", value);
    }

    public static Expression literal(boolean value) {
        return new Expression("literal", value);
    }

    public static Expression concat(Expression... input) {
        return new Expression("concat", (Object[]) input);
    }

    public static Expression toString(Expression input) {
        return new Expression("to-string", input);
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    /** The output of the first stop whose label equals the input's value, else the default output. */
    public static Expression match(Expression input, Expression defaultOutput, Stop... stops) {
        return new Expression("match", input, defaultOutput, stops);
    }

    public static Stop stop(Object input, Object output) {
        return new Stop(input, output);
    }

    /** The value of this expression for the given feature. */
    public Object evaluate(Feature feature) {
        // The SDK's Expression has no evaluate method, because its native renderer evaluates
        // expressions; this one interprets only the operators built above and throws on any other.
        switch (operator) {
            case "literal":
                return arguments[0];
            case "get": {
                JsonElement element = feature.hasProperty((String) arguments[0])
                        ? feature.getProperty((String) arguments[0]) : null;
                // A property holding an object or array evaluates to null here, whereas the style
                // specification's get returns that value.
                if (element == null || !element.isJsonPrimitive()) return null;
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isBoolean()) return primitive.getAsBoolean();
                if (primitive.isNumber()) return primitive.getAsDouble();
                return primitive.getAsString();
            }
            case "concat": {
                StringBuilder sb = new StringBuilder();
                for (Object argument : arguments) sb.append(textOf(((Expression) argument).evaluate(feature)));
                return sb.toString();
            }
            case "to-string":
                return textOf(((Expression) arguments[0]).evaluate(feature));
            case "==":
                return sameValue(((Expression) arguments[0]).evaluate(feature), ((Expression) arguments[1]).evaluate(feature));
            case "match": {
                Object value = ((Expression) arguments[0]).evaluate(feature);
                for (Stop stop : (Stop[]) arguments[2]) {
                    if (sameValue(value, stop.input)) {
                        return stop.output instanceof Expression ? ((Expression) stop.output).evaluate(feature) : stop.output;
                    }
                }
                return ((Expression) arguments[1]).evaluate(feature);
            }
            default:
                throw new IllegalStateException("Unknown expression " + operator);
        }
    }

    private static String textOf(Object value) {
        if (value == null) return "";
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    private static boolean sameValue(Object one, Object two) {
        if (one instanceof Number && two instanceof Number) {
            return ((Number) one).doubleValue() == ((Number) two).doubleValue();
        }
        return Objects.equals(one, two);
    }

    public static class Stop {
        final Object input;
        final Object output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }
}
