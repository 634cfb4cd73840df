/*
 * Converts between a tree of maps, lists and plain values and typed objects using reflection.
 * PESDKFile is the root type for readFrom and writeFrom. For each class, an ObjectReader scans the
 * class once to build lambdas keyed by property name: setters that convert a raw value before
 * assigning it, getters that turn the value back into plain data, and defaults taken from a
 * freshly constructed instance. Reading walks a map and recurses through readObject for nested
 * types. Writing walks the getters and leaves out values that still equal their defaults. Readers
 * are shared through the object's cache, so nested types reuse one reader per class.
 */
package ly.img.android.serializer._3.type

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import app.AppContext
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.utils.DebugUtils
import ly.img.android.serializer._3._0._0.PESDKFile
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Locale

/**
 * Holds the per-class reader cache and the entry points; every reader reaches other types' readers
 * through getReader here.
 */
internal object FileMapper {

    /**
     * Converts values for one class, clazz. Its maps are filled by init during construction, and
     * its setters write to the shared error label while they run.
     */
    @Suppress("CanBeParameter")
    class ObjectReader<T>(private val clazz: Class<T>) {

        /**
         * Each setter lambda and each array element overwrites this label before converting, so
         * exceptions and logs name the property or index being parsed. It stays "Unknown" until
         * the first setter runs.
         */
        private var currentParseValueForErrors = "Unknown"

        /**
         * Set when clazz exposes a public parseRaw; readObject then sends the whole raw value
         * through readRaw instead of expecting a map.
         */
        private var hasParser = false
        /**
         * Set when clazz exposes a public writeRaw; writeObject then delegates to writeRaw for the
         * whole object.
         */
        private var hasWriter = false

        /**
         * Maps a property to its value on a default-constructed instance; writeObject omits a
         * property whose current raw value equals this entry.
         */
        private val valueDefaultMap = mutableMapOf<String, Any?>()
        /**
         * Getters that return the unconverted value; used for default comparison and for the
         * writeRaw lookup.
         */
        private val valueRawGetMap = mutableMapOf<String, (T) -> Any?>()
        /**
         * Getters that return output-ready data: strings, primitives, or nested maps produced by
         * another reader.
         */
        private val valueGetMap = mutableMapOf<String, (T) -> Any?>()
        /**
         * Setters that take a raw configuration value and convert it to the property's type before
         * assigning.
         */
        private val valueSetMap = mutableMapOf<String, (T, Any?) -> Unit>()

        init {
            // Leaf types need no scan, so their maps stay empty. Boxed numbers match by lowercased
            // simple name, for example "Integer" becomes "integer".
            if (!PRIMITIVE_NAMES.contains(clazz.simpleName.lowercase())
                && !clazz.isArray
                && !clazz.isPrimitive
                && !clazz.isEnum
            ) {
                init()
            }
        }

        /**
         * Picks the target by lowercased simple name so that int and Integer convert alike; the
         * min and max parameters are not read here. Example: 3.7 to "int" gives 3, and 65 to
         * "char" gives 'A'.
         */
        private fun convertNumberTo(
            value: Any?,
            type: Class<*>,
            min: Double = -Double.MAX_VALUE,
            max: Double = Double.MAX_VALUE
        ): Any? {
            val typeName = type.simpleName.lowercase()
            if (typeName == "boolean") {
                return value as Boolean
            }
            // The text "null" is treated like a real null, so a literal null written as a string
            // reads as absent.
            if (value == null || value.toString() == "null") {
                return null
            }
            // Only Number instances convert; a String such as "5" reaches the final branch and
            // throws.
            if (value is Number) {
                return when (typeName) {
                    "int" -> value.toInt()
                    "float" -> value.toFloat()
                    "double" -> value.toDouble()
                    "long" -> value.toLong()
                    "short" -> value.toShort()
                    "integer" -> value.toInt()
                    "byte" -> value.toByte()
                    "char" -> value.toInt().toChar()
                    else -> throw IllegalArgumentException("$currentParseValueForErrors has a not supported Type $typeName")
                }
            } else if (value is Boolean) {
                throw IllegalArgumentException("Boolean given, but Number required")
            } else {
                throw IllegalArgumentException("$currentParseValueForErrors is not a NumberType it's $value")
            }
        }

        /**
         * A result from a parse method wins first. Otherwise the branches are tried in order:
         * primitive arrays, object arrays, rejected lists, enums, values already of the right
         * type, numeric names, then a nested reader.
         */
        private fun readObject(value: Any?, type: Class<*>): Any? =
            readParsableTypes(value, type)
                ?: if (value != null) {
                    when {
                        type.isArray
                                && type.componentType.isPrimitive -> readPrimaryArray(value, type)
                        type.isArray -> readObjectArray(value, type)
                        List::class.java.isAssignableFrom(type) -> throw RuntimeException("List<> type is unsupported, use Array instead. readObject: $value, $type")
                        // Enum text is normalised before matching constant names; for example
                        // "top-left" and "top/left" both become "TOP_LEFT".
                        type.isEnum -> value.toString().uppercase().replace("-", "_").replace("/", "_").let { enumName ->
                            type.enumConstants.firstOrNull { enumValue -> (enumValue as Enum<*>).name == enumName }
                                ?: throw IllegalArgumentException("No enum constant ${type.name}.$enumName")
                        }
                        // A value that is already an instance is returned unchanged, such as a
                        // String for a String property; a boxed Integer is not assignable to
                        // primitive int and so goes on to the next branch.
                        type.isAssignableFrom(value::class.java) -> value
                        // Numeric targets convert here; for example a Double 2.0 for a Long target
                        // becomes 2L.
                        PRIMITIVE_NAMES.contains(type.simpleName.lowercase()) -> convertNumberTo(value, type)
                        else -> {
                            // A nested type with parseRaw takes any raw value; without parseRaw it
                            // needs a map, and anything else is logged and read as null.
                            val mapper = getReader(type)
                            if (mapper.hasParser) {
                                mapper.readRaw(value)
                            } else if (value is Map<*, *>) {
                                mapper.readObjectMap(value as Map<String, Any?>)
                            } else {
                                Log.e("ImglyConfigLoader", "$currentParseValueForErrors = $value not convertible to $type, mapper not match.")
                                null
                            }
                        }
                    }
                } else {
                    null
                }

        /**
         * Expects an ArrayList and builds a typed array of the component class; each element must
         * be non-null and is converted recursively.
         */
        private fun readObjectArray(obj: Any?, type: Class<*>): Array<*>? {
            val list = obj as ArrayList<*>
            val arrayType = type.componentType ?: throw RuntimeException("Configuration try to read Array without componentType $obj")
            val array = java.lang.reflect.Array.newInstance(arrayType, list.size) as Array<Any?>
            @Suppress("IfThenToSafeAccess")
            for (i in 0 until list.size) {
                currentParseValueForErrors = "A Array Value at index $i in $clazz of type $type"
                array[i] = readObject(list[i]!!, arrayType)
            }
            return array
        }

        /**
         * Builds a primitive array chosen by component type name, narrowing each Number; for
         * example [1.9, 2] for int[] gives [1, 2]. Boolean elements are cast directly.
         */
        @SuppressLint("NewApi")
        private fun readPrimaryArray(obj: Any?, type: Class<*>): Any {
            val list = obj as ArrayList<*>
            val arrayType = type.componentType
                ?: throw RuntimeException("$currentParseValueForErrors try to read Array without componentType $obj")
            return when (arrayType.name) {
                "int" -> IntArray(list.size) { index -> (list[index] as Number).toInt() }
                "short" -> ShortArray(list.size) { index -> (list[index] as Number).toShort() }
                "long" -> LongArray(list.size) { index -> (list[index] as Number).toLong() }
                "char" -> CharArray(list.size) { index -> (list[index] as Number).toInt().toChar() }
                "byte" -> ByteArray(list.size) { index -> (list[index] as Number).toByte() }
                "double" -> DoubleArray(list.size) { index -> (list[index] as Number).toDouble() }
                "float" -> FloatArray(list.size) { index -> (list[index] as Number).toFloat() }
                "boolean" -> BooleanArray(list.size) { index -> list[index] as Boolean }
                else -> throw RuntimeException("$currentParseValueForErrors can't convert native array of type: $type from value: $obj")
            }
        }

        /**
         * Scans public methods first and public fields second, drops half-defined properties, then
         * records defaults. Lambdas that call getReader run only when used, so building a reader
         * never recurses into nested types.
         */
        @Suppress("UNCHECKED_CAST")
        fun init() {
            clazz.methods.forEach {
                var name = it.name
                if (name == "parseRaw") {
                    hasParser = true
                }
                if (name == "writeRaw") {
                    hasWriter = true
                }
                val hasSet = name.startsWith("set")
                val hasGet = name.startsWith("get")
                if (hasSet || hasGet) {
                    // Strips the get or set prefix, so setFooBar and getFooBar both register under
                    // "fooBar"; parseRaw and writeRaw keep their own names.
                    name = name.substring(3).decapitalize(Locale.ROOT)
                }

                // Only one-parameter setters, plus parseRaw, become setters.
                if ((hasSet || name == "parseRaw") && it.parameterTypes.size == 1) {
                    val type = it.parameterTypes[0]
                    // This branch covers object types; primitives and boxed numbers go to the
                    // later branch.
                    if ((!type.isPrimitive && !PRIMITIVE_NAMES.contains(type.simpleName.lowercase()))) {
                        // String targets receive toString of whatever was given, so the number 5
                        // becomes "5"; null stays null.
                        if (String::class.java.isAssignableFrom(type)) {

                            valueSetMap[name] = { obj, v ->
                                currentParseValueForErrors = "String value $name in $clazz"

                                it.invoke(obj, v?.toString())
                            }

                        } else {

                            // An incompatible converted value is logged, and the setter is not
                            // called, leaving the property unchanged.
                            valueSetMap[name] = { obj, v ->
                                currentParseValueForErrors = "Value $name in $clazz of type $type"

                                val converted = readObject(v, type)
                                if (converted != null && !type.isAssignableFrom(converted::class.java)) {
                                    Log.e("ImglyConfigLoader", "Converted value has type ${converted::class.java.name} but require incopatible type $type")
                                } else {
                                    it.invoke(obj, converted)
                                }
                            }

                        }
                    } else {

                        // A null value skips the call, so the property keeps whatever the
                        // constructor set.
                        valueSetMap[name] = { obj, v ->
                            currentParseValueForErrors = "Primitive value $name in $clazz"
                            if (v != null) {
                                // When NumberRange is present, its from and to values are passed
                                // along, and failures are not caught here.
                                val annotation = it.getAnnotation(NumberRange::class.java)
                                if (annotation != null) {
                                    it.invoke(obj, convertNumberTo(v, type, annotation.from, annotation.to))
                                } else {
                                    // Without NumberRange, a failed conversion or call is printed
                                    // and swallowed, so one bad number does not abort the whole
                                    // object.
                                    try {
                                        it.invoke(obj, convertNumberTo(v, type))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }

                    }
                } else if (hasGet || name == "writeRaw") {
                    // Only zero-argument getters, plus writeRaw, are recorded.
                    if (it.parameterTypes.isEmpty()) {
                        val type = it.returnType
                        val attributeWriteAsString = it.getAnnotation(WriteAsString::class.java)
                        // The raw getter is kept for every getter, including writeRaw, which
                        // writeRaw later looks up by that name.
                        valueRawGetMap[name] = { obj -> it.invoke(obj) }

                        if (attributeWriteAsString != null) {
                            valueGetMap[name] = { obj -> it.invoke(obj)?.toString() }
                        } else when {
                            type.isPrimitive -> {
                                valueGetMap[name] = { obj: T -> it.invoke(obj) }
                            }
                            String::class.java.isAssignableFrom(type) -> {
                                valueGetMap[name] = { obj: T -> it.invoke(obj) }
                            }
                            else -> valueGetMap[name] = { obj: T ->
                                it.invoke(obj)?.let { value ->
                                    getReader(value::class.java).writeObject(value)
                                }
                            }
                        }


                    }
                }
            }

            (valueGetMap.keys.filter { !valueSetMap.containsKey(it) }
                    + valueSetMap.keys.filter { !valueGetMap.containsKey(it) && it != "parseRaw" }).forEach {
                // Only names with both a setter and a getter survive, so read-only and write-only
                // properties are ignored. parseRaw is kept for readRaw, and writeRaw is dropped
                // here, as writeRaw reads it from valueRawGetMap, which is not pruned.
                valueGetMap.remove(it)
                valueSetMap.remove(it)
            }

            // Public, non-static, non-final fields fill in names that methods did not already
            // cover.
            clazz.fields.asSequence().filter {
                !Modifier.isStatic(it.modifiers)
                        && !Modifier.isFinal(it.modifiers)
                        && !valueSetMap.containsKey(it.name)
                        && !valueGetMap.containsKey(it.name)
            }.forEach {
                val name = it.name
                valueRawGetMap[name] = { obj -> it.get(obj) }

                val attributeWriteAsString = it.getAnnotation(WriteAsString::class.java)
                val type = it.type
                if (attributeWriteAsString != null) {
                    // With WriteAsString, the field is written as its toString, and the
                    // type-specific getters below are skipped.
                    valueGetMap[name] = { obj -> it.get(obj).toString() }
                }

                when {
                    // Boxed fields such as Integer take this path and reach convertNumberTo
                    // through readObject.
                    !type.isPrimitive -> {
                        if (String::class.java.isAssignableFrom(type)) {
                            valueSetMap[name] = { obj, v ->
                                currentParseValueForErrors = "String value $name in $clazz"

                                it.set(obj, v?.toString())
                            }
                            if (attributeWriteAsString == null) {
                                valueGetMap[name] = { obj -> it.get(obj) }
                            }
                        } else {
                            valueSetMap[name] = { obj, v ->
                                currentParseValueForErrors = "Value $name in $clazz of type $type"

                                it.set(obj, readObject(v, type))
                            }
                            if (attributeWriteAsString == null)
                                valueGetMap[name] = { obj ->
                                    it.get(obj)?.let { value ->
                                        getReader(value::class.java).writeObject(value)
                                    }
                                }
                        }
                    }
                    else -> {
                        // Primitive fields ignore null, keeping the field's current value.
                        valueSetMap[name] = { obj, v ->
                            currentParseValueForErrors = "Primitive field value $name in $clazz"
                            if (v != null) {
                                val annotation = it.getAnnotation(NumberRange::class.java)
                                if (annotation != null) {
                                    it.set(obj, convertNumberTo(v, type, annotation.from, annotation.to))
                                } else {
                                    it.set(obj, convertNumberTo(v, type))
                                }

                            }
                        }
                        if (attributeWriteAsString == null) {
                            valueGetMap[name] = { obj -> it.get(obj) }
                        }
                    }
                }

            }

            // Defaults need a constructible class, so abstract classes get none and always write
            // every property.
            if (!Modifier.isAbstract(clazz.modifiers)) {
                valueRawGetMap.forEach { (k, v) ->
                    var key = k
                    if (key.startsWith("get")) {
                        key = key.substring(3).decapitalize(Locale.ROOT)
                    }
                    // Gathers annotations from every method whose stripped name matches the key;
                    // text from the first $ onward is cut, so getFoo$x also matches foo.
                    val methodAnnotations: List<Annotation> = clazz.methods.filter {
                        var name = it.name
                        if (name.startsWith("get") || name.startsWith("set")) {
                            name = name.substring(3).substringBefore("$").decapitalize(Locale.ROOT)
                        }
                        key == name
                    }.map { method ->
                        method.annotations.toList()
                    }.fold(listOf()) { gathered, annotations ->
                        gathered + annotations
                    }

                    // Annotations on a public field with the same name are added to those from the
                    // methods.
                    val fieldAnnotations = clazz.fields.firstOrNull { field -> field.name == key }?.annotations?.toList() ?: listOf()

                    val annotations = methodAnnotations + fieldAnnotations
                    // Properties marked Required get no default, so writeObject always includes
                    // them.
                    if (!annotations.any { annotation -> annotation is Required }) {
                        // A fresh instance is built for each key. If construction fails, init
                        // returns at once and no further defaults are recorded.
                        val mirror: T = try {
                            clazz.newInstance()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }
                        try {
                            valueDefaultMap[key] = v(mirror)
                        } catch (e: InvocationTargetException) {
                            // A getter that throws UninitializedPropertyAccessException is skipped
                            // silently, while other causes are printed. Either way the key gets no
                            // default and is always written.
                            if (e.targetException::class.java != UninitializedPropertyAccessException::class.java) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Prefers a fromValue(MutableMap) method declared on clazz, called without a receiver.
         * Otherwise it uses the default constructor plus setValue for each entry, rethrowing any
         * failure as a bare RuntimeException. A fromValue result of the wrong type reads as null.
         */
        fun readObjectMap(hashMap: Map<String, Any?>): T? {
            var mirror: T? = null
            try {
                @Suppress("UNCHECKED_CAST")
                mirror = clazz.getDeclaredMethod("fromValue", MutableMap::class.java).invoke(null, hashMap) as? T
            } catch (e: NoSuchMethodException) {
                try {
                    mirror = clazz.newInstance()
                    hashMap.entries.forEach {
                        setValue(mirror, it.key, it.value)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw RuntimeException()
                }
            }
            return mirror
        }

        /**
         * Looks for a public parse, forValue or parseRaw method. When several exist, one declared
         * in a subclass replaces one from its superclass.
         */
        @SuppressLint("NewApi")
        fun readParsableTypes(value: Any?, type: Class<*>): Any? {
            try {
                var parseMethod: Method? = null
                type.methods.forEach {
                    if (PARSE_METHODS.contains(it.name)
                        &&(parseMethod == null
                                || parseMethod?.declaringClass?.isAssignableFrom(it.declaringClass) == true
                                )) {
                        parseMethod = it
                    }
                }
                if (parseMethod != null) {
                    val parameterType = parseMethod!!.parameterTypes[0]
                    // The argument depends on the declared type, not on the value. The value is
                    // passed as-is when the parameter accepts the target type, as toString when
                    // the parameter is a String, and otherwise null is passed.
                    val parameters = if (!parameterType.isAssignableFrom(type)) {
                        if (String::class.java.isAssignableFrom(parameterType)) {
                            value.toString()
                        } else {
                            null
                        }
                    } else {
                        value
                    }
                    // A static method's return value is the result. An instance method is called
                    // on a new instance, its return value is discarded, and that instance is
                    // returned.
                    return if (Modifier.isStatic(parseMethod!!.modifiers)) {
                        parseMethod!!.invoke(null, parameters)
                    } else {
                        val instance = type.newInstance()
                        parseMethod!!.invoke(instance, parameters)
                        return instance
                    }
                }

            } catch (e: InvocationTargetException) {
                // Only failures thrown inside the parse method are caught; the method then returns
                // null, and readObject falls through to its other branches.
                e.printStackTrace()
            }
            return null
        }

        /**
         * Builds a default instance and feeds the value through the parseRaw setter, which
         * converts it first. Any failure is logged at info level and yields null.
         */
        fun readRaw(value: Any?): T? {
            if (value != null) {
                try {
                    val mirror: T = clazz.newInstance()
                    valueSetMap["parseRaw"]!!.invoke(mirror, value)
                    return mirror
                } catch (e: Exception) {
                    Log.i("Tag", "${e.message} ${e.stackTrace}")
                }
            }
            return null
        }

        /**
         * Unknown keys are logged with a stack trace and ignored; they do not stop the read.
         */
        fun setValue(obj: T, id: String, value: Any?) {
            val setter = valueSetMap[id]
            if (setter == null) {
                Log.e("ImglyConfigLoader", "Configuration contains unsupported value $id in $obj: \n${DebugUtils.stackTrace()}")
            } else {
                setter.invoke(obj, value)
            }
        }

        /**
         * The branches are tried in order: null, String or WriteAsString classes, writeRaw,
         * arrays, lists, boxed numbers, primitives, and finally a property map. Array and list
         * elements keep their nulls, and each other element is written by its own runtime class's
         * reader.
         */
        fun writeObject(obj: Any?): Any? {
            if (obj == null) {
                return null
            }
            if (String::class.java.isAssignableFrom(clazz)
                || clazz.getAnnotation(WriteAsString::class.java) != null) {
                return obj.toString()
            }
            return if (hasWriter) {
                @Suppress("UNCHECKED_CAST")
                return writeRaw(obj as T)
            } else if (clazz.isArray) {
                // A primitive array is boxed element by element; a char is written as its code,
                // the number readPrimaryArray reads back.
                val objArray = if (clazz.componentType.isPrimitive) Array(java.lang.reflect.Array.getLength(obj)) { index ->
                    java.lang.reflect.Array.get(obj, index).let { if (it is Char) it.code else it }
                } else obj as Array<Any?>
                val list = ArrayList<Any?>(objArray.size)
                objArray.forEach {
                    list.add(it?.let { item -> getReader(item::class.java).writeObject(item) })
                }
                list
            } else if (List::class.java.isAssignableFrom(clazz)) {
                val objList = obj as List<Any?>
                val list = ArrayList<Any?>(objList.size)
                objList.forEach {
                    list.add(it?.let { item -> getReader(item::class.java).writeObject(item) })
                }
                list
            } else if (PRIMITIVE_NAMES.contains(clazz.simpleName.lowercase())) {
                // A boxed value passes through convertNumberTo; for example an Integer stays an
                // int and a Boolean is returned by cast.
                convertNumberTo(obj, clazz)
            } else if (clazz.isPrimitive) {
                obj
            } else {
                // Only values that differ from their defaults are written. If the default zoom is
                // 1.0, a zoom of 1.0 is omitted and 2.0 is written; keys with no default are
                // always written.
                val map = mutableMapOf<String, Any?>()
                @Suppress("UNCHECKED_CAST")
                valueGetMap.forEach { (k, v) ->
                    if (!valueDefaultMap.containsKey(k)
                        || valueDefaultMap[k] != valueRawGetMap[k]?.invoke(obj as T)) {
                        map[k] = v(obj as T)
                    }
                }
                return map
            }
        }

        /**
         * Calls the class's writeRaw and serialises its result with the reader of that result's
         * runtime class; a null result stays null.
         */
        @Suppress("UNCHECKED_CAST")
        fun writeRaw(obj: T): Any? {
            if (obj == null) {
                return null
            } else {
                valueRawGetMap["writeRaw"]!!.invoke(obj)?.let {
                    getReader(it::class.java).writeObject(it)
                }.let { return it }
            }
        }

        companion object {
            /**
             * Names readParsableTypes searches for; parseRaw appears here and in init, so parseRaw
             * classes may be handled by either path.
             */
            private val PARSE_METHODS = arrayOf("parse", "forValue", "parseRaw")
            /**
             * Lowercased simple names of both primitives and boxed types, since int and Integer
             * lowercase to "int" and "integer".
             */
            private val PRIMITIVE_NAMES = arrayListOf(
                "integer",
                "short",
                "byte",
                "float",
                "double",
                "long",
                "boolean",
                "char",
                "int"
            )
        }
    }

    private val mapper = ObjectMapper()
    /**
     * One reader per class, kept for as long as FileMapper is loaded; every lambda's getReader
     * call goes through here.
     */
    private val reader = mutableMapOf<Class<*>, ObjectReader<*>>()

    /**
     * On a cache miss, a new reader runs its full reflection scan before being stored; later calls
     * for the same class reuse it.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getReader(clazz: Class<T>): ObjectReader<T> {
        var reader = reader[clazz] as? ObjectReader<T>
        if (reader == null) {
            reader = mapper.reader(clazz)
            @Suppress("UNCHECKED_CAST")
            this.reader[clazz] = reader as ObjectReader<Any>
        }
        return reader
    }

    internal class ObjectMapper {
        fun <T> reader(clazz: Class<T>): ObjectReader<T> = ObjectReader(clazz)
    }

    /**
     * A value without "://" is treated as a resource name, looked up in drawable, then raw, then
     * with no type, where the name must carry its own type. An id of 0 means not found, so the
     * value is parsed as a plain Uri string.
     */
    fun parseUri(value: String): Uri {
        return if (!value.contains("://")) {
            val context = AppContext.getAppContext()
            val resource = context.resources

            var id = resource.getIdentifier(value, "drawable", context.packageName)
            if (id == 0) {
                id = resource.getIdentifier(value, "raw", context.packageName)
            }
            if (id == 0) {
                id = resource.getIdentifier(value, null, context.packageName)
            }

            if (id != 0) {
                Decoder.resourceToUri(resource, id)
            } else {
                Uri.parse(value)
            }
        } else {
            Uri.parse(value)
        }
    }

    /**
     * Reads the root map as a PESDKFile; a null result from readObjectMap makes the cast throw.
     */
    fun readFrom(map: Map<String, Any?>): PESDKFile {
        return getReader(PESDKFile::class.java).readObjectMap(map) as PESDKFile
    }

    /**
     * The map cast holds only when PESDKFile reaches writeObject's final branch, that is, when it
     * has no writeRaw and is not marked WriteAsString.
     */
    @Suppress("UNCHECKED_CAST")
    fun writeFrom(obj: PESDKFile): Map<String, Any?> {
        return (getReader(PESDKFile::class.java).writeObject(obj) as Map<String, Any?>)
    }
}
