package app.xray

import android.system.ErrnoException
import app.socks.SocksAuth
import java.io.DataInputStream
import java.io.File
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException
import java.net.URI
import java.security.SecureRandom
import java.util.Locale
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Stateless helpers; the only property is the mapping table read by normalizeIdnaInput.
 */
object XrayConfigs {
    // Rows of four values: first code point, last code point, step, delta.
    @JvmField
    val IDNA_MAPPING_RANGES: IntArray = intArrayOf()

    /**
     * Shared failure for every port-specification error in parsePort and parseSocksPorts;
     * returning Nothing lets it sit in elvis and when branches.
     */
    fun invalidPort(): Nothing =
        throw IllegalArgumentException("Invalid Xray inbound port specification")

    /**
     * Parses one side of a port or range; parts is the whole dash-split segment and is used only
     * to tell a single port from a range. Only ASCII digits pass, so signs and spaces fail. E.g.
     * "080" alone fails, but "080-090" or an env-supplied "080" give 80 and 90.
     */
    fun parsePort(environment: Boolean, parts: List<String>, text: String): Int {
        if (text.isEmpty()) invalidPort()
        if (text.any { character -> character !in '0'..'9' }) invalidPort()
        // Leading zeros are only accepted for env values and port ranges.
        if (!environment && parts.size == 1 && text != "0" && text.startsWith('0')) invalidPort()
        // Digit strings too long for Int give null and land in invalidPort, as do values above
        // 65535; 0 is allowed here and dropped later by parseSocksPorts.
        return text.toIntOrNull()?.takeIf { port -> port in 0..65_535 } ?: invalidPort()
    }

    /**
     * Returns the object under the single top-level key ending in geodata in any case, or null
     * when it is absent or JSON null; it throws when the value is another type or when several
     * keys match.
     */
    @Throws(JSONException::class)
    fun geoDatSection(configJson: String): JSONObject? =
        JSONObject(configJson)
            .getField("geodata")
            ?.let { value -> value as? JSONObject ?: throw IllegalArgumentException("Invalid GeoDAT configuration") }

    @JvmStatic @JvmName("usedPorts")
    fun controlListenPorts(configuration: JSONObject): LinkedHashSet<Int> {
        val sections = setOf("api", "metrics")
        val ports = LinkedHashSet<Int>()
        for (sectionName in configuration.keys()) {
            // normalizeFieldName folds case, so Api or METRICS also count.
            if (normalizeFieldName(sectionName) !in sections) continue
            val section = configuration.optJSONObject(sectionName) ?: continue
            for (fieldName in section.keys()) {
                if (normalizeFieldName(fieldName) != "listen") continue
                val listen = section.opt(fieldName) as? String ?: continue
                if (listen.startsWith('/') || listen.startsWith('@') || !listen.contains(':')) continue
                // Takes the text after the last colon, so a bracketed IPv6 literal followed by
                // :port still yields the port; a leading plus sign is dropped before the digit
                // check.
                val portText = listen.substringAfterLast(':', listen).removePrefix("+")
                if (portText.isEmpty()) continue
                if (portText.any { character -> character !in '0'..'9' }) continue
                val port = portText.toIntOrNull()?.takeIf { value -> value in 1..65_535 } ?: continue
                ports.add(port)
            }
        }
        return ports
    }

    /**
     * Accepts a reply only if it is at most 4096 bytes of UTF-8 holding one JSON object whose keys
     * are exactly stage and code, plus capability when required. Stage must equal expectedStage,
     * code must be the integer 0, and a required capability must be the integer 1. Any parse error
     * gives false.
     */
    fun isStageSuccess(
        response: ByteArray?,
        expectedStage: String,
        capabilityRequired: Boolean,
    ): Boolean {
        if (response == null) return false
        try {
            if (response.size > 4096) return false
            val parser = JSONTokener(response.toString(Charsets.UTF_8))
            val message = parser.nextValue() as? JSONObject ?: return false
            // nextClean returns the zero char only at end of input, so any trailing text after the
            // object, even a second object, rejects the reply.
            if (parser.nextClean() != 0.toChar()) return false
            val keys = message.keys().asSequence().toSet()
            val expectedKeys = if (capabilityRequired) setOf("stage", "code", "capability")
            else setOf("stage", "code")
            // The opt(...) !is Int test rejects values such as 0.0 or "0", which getInt alone
            // would coerce to 0.
            if (
                keys != expectedKeys ||
                message.opt("stage") != expectedStage ||
                message.opt("code") !is Int ||
                message.getInt("code") != 0
            ) return false
            if (capabilityRequired &&
                (message.opt("capability") !is Int || message.getInt("capability") != 1)
            ) return false
            return true
        } catch (error: Exception) {
            return false
        }
    }

    /**
     * Gathers the streamSettings objects whose transport is xdrive from every inbound, and from
     * every outbound except those whose lowercased protocol is in the skipped set. Non-object
     * entries are skipped, but a non-string protocol or transport, or keys differing only in case,
     * throw from the helpers.
     */
    fun xdriveStreams(configuration: JSONObject): ArrayList<JSONObject> {
        val streams = ArrayList<JSONObject>()
        for (section in listOf("inbounds", "outbounds")) {
            val entries = configuration.xdriveField(section) as? JSONArray ?: continue
            for (index in 0 until entries.length()) {
                val entry = entries.opt(index) as? JSONObject ?: continue
                if (section == "outbounds") {
                    val skipped = setOf("loopback", "freedom", "blackhole", "dns", "wireguard")
                    val protocol = xdriveString(entry.xdriveField("protocol"))?.lowercase(Locale.ROOT)
                    if (protocol in skipped) continue
                }
                val stream = entry.xdriveField("streamSettings") as? JSONObject
                if (stream != null && isXdriveStream(stream)) {
                    streams.add(stream)
                }
            }
        }
        return streams
    }

    /**
     * Returns a string field, or null when it is absent; any other JSON type throws, so a number
     * in a string field fails instead of being ignored.
     */
    fun xdriveString(value: Any?): String? {
        if (value != null && value !is String) {
            throw IllegalArgumentException("Invalid XDRIVE string field")
        }
        return value as? String
    }

    /**
     * Validates an XDRIVE stream and derives the host and port pairs it will connect to. An empty
     * service name takes the S3 branch, which builds one endpoint from the endpoint URL. Either
     * Google Drive name gives two fixed HTTPS endpoints, and a missing or other name throws. A
     * fronting address, when set, replaces every endpoint host.
     */
    @Throws(JSONException::class)
    fun xdriveEndpoints(stream: JSONObject): List<HostPort> {
        val settings = stream.xdriveField("xdriveSettings") as? JSONObject
            ?: throw IllegalArgumentException("XDRIVE settings must be an object")
        val service = xdriveString(settings.xdriveField("service"))
        val remoteFolder = xdriveString(settings.xdriveField("remoteFolder"))
        // remoteFolder must be a non-empty string for every service.
        if (remoteFolder == null || remoteFolder.isEmpty()) {
            throw IllegalArgumentException("XDRIVE remote folder is required")
        }
        val secrets = settings.xdriveField("secrets") as? JSONArray
            ?: throw IllegalArgumentException("XDRIVE secrets must be an array")
        // Every secret must be a non-empty string, checked before the per-service count rules.
        for (index in 0 until secrets.length()) {
            if (secrets.opt(index) !is String || secrets.getString(index).isEmpty()) {
                throw IllegalArgumentException("Invalid XDRIVE secret")
            }
        }
        val endpoints: List<HostPort> = when (service) {
            "" -> {
                val secretCount = secrets.length()
                // Two or three secrets are needed. One trailing slash is dropped before the path
                // check, so "backups/" passes while "/backups" and "a//b" fail.
                if (secretCount !in 2..3 || !isSafeRelativePath(remoteFolder.removeSuffix("/"))) {
                    throw IllegalArgumentException("Invalid S3 credentials or prefix")
                }
                val storage = settings.xdriveField("") as? JSONObject
                    ?: throw IllegalArgumentException("S3 settings are required")
                val endpoint = xdriveString(storage.xdriveField("endpoint"))
                    ?: throw IllegalArgumentException("S3 endpoint is required")
                // A URI parse failure becomes the same invalid-endpoint error as the shape checks
                // below.
                val uri = runCatching { URI(endpoint) }.getOrNull()
                    ?: throw IllegalArgumentException("Invalid S3 endpoint URL")
                val scheme = uri.scheme?.lowercase(Locale.ROOT)
                val endpointHost = uri.host
                // Only a hierarchical http or https URL with a host and no user info, query or
                // fragment is accepted; a path is allowed.
                if (
                    scheme !in setOf("http", "https") ||
                    uri.isOpaque ||
                    uri.rawUserInfo != null ||
                    uri.rawQuery != null ||
                    uri.rawFragment != null ||
                    endpointHost == null ||
                    endpointHost.isEmpty()
                ) {
                    throw IllegalArgumentException("Invalid S3 endpoint URL")
                }
                val bucket = xdriveString(storage.xdriveField("bucket"))
                    ?: throw IllegalArgumentException("S3 bucket is required")
                // The bucket must be a single safe path segment, so it can neither contain a slash
                // nor be . or ..
                if (!isSafeRelativePath(bucket) || bucket.contains('/')) {
                    throw IllegalArgumentException("Invalid S3 bucket")
                }
                // Only the literal false switches to virtual-hosted addressing; when the field is
                // absent or true the endpoint host stays unchanged.
                val pathStyle = storage.xdriveField("pathStyle")
                if (pathStyle != null && pathStyle !is Boolean) {
                    throw IllegalArgumentException("Invalid S3 addressing mode")
                }
                // uri.host keeps IPv6 brackets; they are removed here so HostPort holds the bare
                // host.
                var host = uri.host.removePrefix("[").removeSuffix("]")
                if (pathStyle == false) {
                    // Virtual-hosted addressing puts the bucket in front of a DNS host name.
                    if (
                        host.all { character -> character in "0123456789." } ||
                        host.contains(':') ||
                        bucket.any { character -> character !in "abcdefghijklmnopqrstuvwxyz0123456789-." } ||
                        bucket.startsWith('.') ||
                        bucket.endsWith('.') ||
                        bucket.contains("..")
                    ) {
                        throw IllegalArgumentException("S3 virtual addressing requires DNS names")
                    }
                    // E.g. bucket logs and endpoint host H give logs.H. A host made only of digits
                    // and dots, a host containing a colon, or a bucket with uppercase letters,
                    // underscores or misplaced dots was rejected above.
                    host = "$bucket.$host"
                }
                // A missing port defaults by scheme, 443 for https and 80 for http; an explicit
                // port outside 1..65535, such as 0, throws.
                val port = if (uri.port == -1) {
                    if (scheme == "https") 443 else 80
                } else uri.port
                if (port !in 1..65_535) {
                    throw IllegalArgumentException("Invalid S3 endpoint port")
                }
                listOf(HostPort(host, port))
            }
            "Google Drive", "google-drive" -> {
                // Google Drive needs exactly three secrets, while S3 accepts two or three.
                if (secrets.length() != 3) {
                    throw IllegalArgumentException("Google Drive requires three secrets")
                }
                listOf(HostPort("oauth2.googleapis.com", 443), HostPort("www.googleapis.com", 443))
            }
            else -> throw IllegalArgumentException("XDRIVE service is not qualified for native VPN")
        }
        val frontingAddress = xdriveString(stream.xdriveField("address"))
        // The fronting port is validated even when no fronting address is given; it must be an Int
        // in 0..65535.
        val frontingPort = stream.xdriveField("port")
        if (frontingPort != null && (frontingPort !is Int || frontingPort !in 0..65_535)) {
            throw IllegalArgumentException("Invalid XDRIVE fronting port")
        }
        // Without a fronting address the service endpoints are returned as derived.
        if (frontingAddress == null) return endpoints
        if (frontingAddress.isEmpty()) {
            throw IllegalArgumentException("Empty XDRIVE fronting address")
        }
        // Each endpoint becomes the fronting address. E.g. the two Google endpoints with fronting
        // port 8443 give two entries on 8443, and with port 0 or no port both keep 443.
        val fronted = ArrayList<HostPort>(endpoints.size)
        for (endpoint in endpoints) {
            // A fronting port of zero keeps each endpoint's own port.
            val port = (frontingPort as? Int)?.takeIf { value -> value != 0 } ?: endpoint.port
            fronted.add(HostPort(frontingAddress, port))
        }
        return fronted.toList()
    }

    fun trimWhitespace(value: String): String = value.trim()

    /**
     * Accepts slash-separated relative paths only. It rejects control characters, DEL, backslash,
     * and any empty, . or .. segment, which also excludes leading, trailing or doubled slashes.
     * E.g. "a/b" passes and "a/../b" fails.
     */
    fun isSafeRelativePath(value: String): Boolean {
        if (value.isEmpty()) return false
        if (value.any { character -> character < ' ' || character == '\u007f' || character == '\\' }) {
            return false
        }
        return value.split(*charArrayOf('/')).all { segment ->
            segment.isNotEmpty() && segment != "." && segment != ".."
        }
    }

    /**
     * Checks in advance that a scheduled GeoDAT updater could replace its assets, and does nothing
     * when no non-empty cron is set or the asset list is empty. There may be at most 100 assets,
     * each an existing regular .dat file given as a relative path under assetDirectory. Every
     * distinct parent directory must pass a create-and-rename probe. Failures throw
     * IllegalArgumentException, or IllegalStateException when the probe files cannot be removed.
     */
    @Throws(JSONException::class)
    fun checkGeoDatUpdater(assetDirectory: File, configJson: String) {
        if (!hasGeoDatSchedule(configJson)) return
        // hasGeoDatSchedule returned true, which requires the geodata section to exist.
        val geodata = geoDatSection(configJson)!!
        val assets = geodata.getField("assets") ?: return
        if (assets !is JSONArray || assets.length() > 100) {
            throw IllegalArgumentException("Invalid GeoDAT asset list")
        }
        // An empty list needs no directory, so the directory checks below are skipped.
        if (assets.length() == 0) return
        if (!assetDirectory.isAbsolute || !assetDirectory.isDirectory) {
            throw IllegalArgumentException("GeoDAT updater requires an existing writable asset directory")
        }
        val directories = LinkedHashSet<File>()
        for (index in 0 until assets.length()) {
            val asset = assets.optJSONObject(index)
                ?: throw IllegalArgumentException("Invalid GeoDAT asset")
            val fileName = asset.getField("file") as? String
                ?: throw IllegalArgumentException("Invalid GeoDAT asset file")
            // The .dat suffix check ignores case; an absolute path, a NUL char, or any empty, . or
            // .. segment is rejected before the File is built.
            if (
                fileName.startsWith('/') ||
                fileName.contains('\u0000') ||
                !fileName.lowercase(Locale.ROOT).endsWith(".dat") ||
                fileName.split(*charArrayOf('/')).any { segment ->
                    segment.isEmpty() || segment == "." || segment == ".."
                }
            ) {
                throw IllegalArgumentException("GeoDAT asset must be a local DAT file")
            }
            val assetFile = File(assetDirectory, fileName)
            if (!assetFile.isFile) {
                throw IllegalArgumentException("GeoDAT updater assets must already exist as regular files")
            }
            // Assets in subfolders add their own directory, and the set makes sure each directory
            // is probed once.
            directories.add(assetFile.parentFile!!)
        }
        // Each asset directory must allow creating a file and renaming it over another.
        for (directory in directories) {
            var probe: File? = null
            var target: File? = null
            try {
                // Two temp files are made so that the rename lands on an existing file, which is
                // the kind of replacement the updater performs.
                val created = File.createTempFile(".flutter-vless-geodat-check-", ".tmp", directory)
                probe = created
                val replaced = File.createTempFile(".flutter-vless-geodat-check-", ".tmp", directory)
                target = replaced
                if (!created.renameTo(replaced)) {
                    throw IllegalArgumentException("GeoDAT updater requires atomic replacement in its asset directory")
                }
            } catch (error: Throwable) {
                // Exceptions are replaced by one generic message, while Errors propagate
                // unchanged. Either one is thrown only if both probe files were removed; otherwise
                // the cleanup failure is thrown instead.
                val failure = if (error is Exception) {
                    IllegalArgumentException("GeoDAT updater requires a writable asset directory with atomic replacement")
                } else error
                val probeRemoved = probe == null || !probe.exists() || probe.delete()
                val targetRemoved = target == null || !target.exists() || target.delete()
                if (probeRemoved && targetRemoved) throw failure
                throw IllegalStateException("GeoDAT updater write-check cleanup failed")
            }
            // After a successful rename only the target still exists; both files are deleted, and
            // a leftover file is an error.
            val probeRemoved = probe == null || !probe.exists() || probe.delete()
            val targetRemoved = target == null || !target.exists() || target.delete()
            if (!probeRemoved || !targetRemoved) {
                throw IllegalStateException("GeoDAT updater write-check cleanup failed")
            }
        }
    }

    /**
     * Reads method, then network, and defaults to tcp; a non-string value throws. The result is
     * true only for xdrive in any case.
     */
    fun isXdriveStream(stream: JSONObject): Boolean {
        val transport = stream.xdriveField("method") ?: stream.xdriveField("network") ?: "tcp"
        if (transport !is String) {
            throw IllegalArgumentException("Invalid stream transport")
        }
        return transport.equals("xdrive", ignoreCase = true)
    }

    /**
     * Expands an env: reference; other values pass through unchanged without calling onResolved.
     * The name is looked up as given, then in its normalizeIdnaInput form, and an unset variable
     * yields an empty string.
     */
    fun resolveEnvValue(
        value: String,
        getenv: (String) -> String?,
        onResolved: () -> Unit,
    ): String {
        if (!value.startsWith("env:")) return value
        val name = value.substring(4)
        val normalized = normalizeIdnaInput(name)
        // A name that normalizes to nothing is not looked up a second time.
        val resolved = getenv(name)
            ?: if (normalized.isEmpty()) "" else getenv(normalized).orEmpty()
        // A resolved value that is itself an env: reference is refused rather than expanded again.
        if (resolved.startsWith("env:")) {
            throw IllegalArgumentException("Nested environment address is unavailable")
        }
        // onResolved runs only after a successful expansion, never for plain values or refused
        // nested ones.
        onResolved()
        return resolved
    }

    /**
     * Renames, in place, each key that matches a name in names ignoring case to that exact
     * spelling; other keys stay. A non-ASCII key that still matches, or two keys that map to the
     * same name, throws. E.g. "Inbounds" becomes "inbounds", but having both Inbounds and INBOUNDS
     * fails.
     */
    @Throws(JSONException::class)
    fun mapField(
        source: JSONObject,
        names: Set<String>,
    ) {
        val mapped = LinkedHashSet<String>()
        // The keys are copied to a list first because the loop removes and adds keys on source.
        for (name in source.keys().asSequence().toList()) {
            val canonical = names.firstOrNull { candidate -> candidate.equals(name, ignoreCase = true) }
                ?: continue
            // Case-insensitive matching also equates some non-ASCII letters with ASCII ones, such
            // as the long s with s, so such spellings are refused.
            if (name.any { character -> character.code >= 128 }) {
                throw IllegalArgumentException("Unsupported native configuration field spelling")
            }
            // The duplicate check also runs for keys already in canonical spelling, so an exact
            // key next to a case variant is a duplicate too.
            if (!mapped.add(canonical)) {
                throw IllegalArgumentException("Duplicate native configuration field")
            }
            if (name != canonical) {
                val value = source.get(name)
                source.remove(name)
                source.put(canonical, value)
            }
        }
    }

    @JvmStatic
    fun socksConnect(
        localPort: Int,
        socksAuth: SocksAuth?,
        host: String,
        port: Int,
        guard: DeadlineSocketGuard,
    ): Socket {
        val probe = Socket()
        try {
            guard.track(probe)
            try {
                probe.connect(
                    InetSocketAddress("127.0.0.1", localPort),
                    DeadlineSocketGuard.remainingMillis(guard),
                )
            } catch (error: Exception) {
                // checkAlive runs first, so any exception it raises replaces the connect error.
                guard.checkAlive()
                // Report the innermost errno within the first eight causes of a refused connection;
                // a ConnectException without one (the JVM's socket) counts as ECONNREFUSED.
                var cause: Throwable? = error as? ConnectException
                var errno: Int? = if (cause != null) 111 else null
                for (depth in 0 until 8) {
                    val current = cause
                    if (current is ErrnoException) errno = current.errno
                    cause = current?.cause
                }
                throw ReadinessException(StartupStage.LOCAL_CONNECT, errno)
            }
            guard.checkAlive()
            // The read timeout is set once, from the time remaining after connect.
            probe.soTimeout = DeadlineSocketGuard.remainingMillis(guard)
            val responses = DataInputStream(probe.getInputStream())
            val requests = probe.getOutputStream()
            // Offers one method, 0 for no authentication or 2 for username and password; the
            // server must answer version 5 and that same method.
            val authMethod = if (socksAuth == null) 0 else 2
            writeStage(
                guard,
                requests,
                byteArrayOf(5, 1, authMethod.toByte()),
                StartupStage.SOCKS_METHOD,
            )
            if (
                readByteCounted(guard, responses, probe, StartupStage.SOCKS_METHOD) != 5 ||
                readByteCounted(guard, responses, probe, StartupStage.SOCKS_METHOD) != authMethod
            ) {
                socksFailure(guard, StartupStage.SOCKS_METHOD, "SOCKS authentication required")
            }
            // Username/password subnegotiation sends version 1, then the length-prefixed user and
            // the length-prefixed password; the reply must be 1 and then status 0.
            if (socksAuth != null) {
                val user = socksAuth.user.toByteArray(Charsets.UTF_8)
                val password = socksAuth.password.toByteArray(Charsets.UTF_8)
                writeStage(
                    guard,
                    requests,
                    byteArrayOf(1, user.size.toByte()) + user +
                        byteArrayOf(password.size.toByte()) + password,
                    StartupStage.SOCKS_AUTH,
                )
                if (
                    readByteCounted(guard, responses, probe, StartupStage.SOCKS_AUTH) != 1 ||
                    readByteCounted(guard, responses, probe, StartupStage.SOCKS_AUTH) != 0
                ) {
                    socksFailure(guard, StartupStage.SOCKS_AUTH, "SOCKS authentication rejected")
                }
            }
            // The target is always sent as a domain name (address type 3) of 1..255 ASCII bytes,
            // with the port big-endian; e.g. port 443 becomes bytes 1 and 187.
            val address = host.toByteArray(Charsets.US_ASCII)
            if (address.size !in 1..255 || port !in 1..65_535) {
                throw IllegalArgumentException("Invalid probe target")
            }
            writeStage(
                guard,
                requests,
                byteArrayOf(5, 1, 0, 3, address.size.toByte()) +
                    address +
                    byteArrayOf((port shr 8).toByte(), port.toByte()),
                StartupStage.SOCKS_REPLY,
            )
            // The reply must start with version 5 and status 0; any other status counts as a
            // rejected connect.
            if (
                readByteCounted(guard, responses, probe, StartupStage.SOCKS_REPLY) != 5 ||
                readByteCounted(guard, responses, probe, StartupStage.SOCKS_REPLY) != 0
            ) {
                socksFailure(guard, StartupStage.SOCKS_REPLY, "SOCKS connect rejected")
            }
            // The reserved byte must be zero.
            if (readByteCounted(guard, responses, probe, StartupStage.SOCKS_REPLY) != 0) {
                socksFailure(guard, StartupStage.SOCKS_REPLY, "Invalid SOCKS reply")
            }
            // The bound address length depends on the type: 1 means 4 bytes, 3 means a domain
            // whose length byte is read first, and 4 means 16 bytes; unknown types fail.
            val destination = when (readByteCounted(guard, responses, probe, StartupStage.SOCKS_REPLY)) {
                1 -> 4
                3 -> readByteCounted(guard, responses, probe, StartupStage.SOCKS_REPLY)
                4 -> 16
                else -> socksFailure(guard, StartupStage.SOCKS_REPLY, "Invalid SOCKS address")
            }
            // Bound address followed by the two port bytes.
            guard.readStage(
                probe,
                responses,
                ByteArray(destination + 2),
                StartupStage.SOCKS_REPLY,
            )
            // Last liveness check once the whole reply is consumed; from here the stream carries
            // the tunnelled connection.
            guard.checkAlive()
            return probe
        } catch (error: Exception) {
            // A close or untrack failure is attached as suppressed, so the original error is still
            // the one thrown.
            try {
                probe.close()
                guard.untrack(probe)
            } catch (closeError: Exception) {
                error.addSuppressed(closeError)
            }
            throw error
        }
    }

    /**
     * Reads exactly one byte through guard.readStage and returns it unsigned in 0..255, so a byte
     * such as 0xFF compares correctly against Int codes.
     */
    @Throws(SocketException::class, ReadinessException::class)
    fun readByteCounted(
        guard: DeadlineSocketGuard,
        stream: DataInputStream,
        socket: Socket,
        stage: StartupStage,
    ): Int {
        val single = ByteArray(1)
        guard.readStage(socket, stream, single, stage)
        return single[0].toInt() and 0xFF
    }

    /**
     * Every SOCKS protocol mismatch ends here as a ReadinessException for the stage with no errno;
     * returning Nothing lets it sit in when branches.
     */
    @Throws(ReadinessException::class)
    fun socksFailure(guard: DeadlineSocketGuard, stage: StartupStage, message: String): Nothing =
        throw ReadinessException(stage, null)

    /**
     * Writes one request under the guard, checking liveness before and after. A write failure
     * becomes a ReadinessException for the stage with no errno, but checkAlive runs first and may
     * raise its own error instead.
     */
    @Throws(ReadinessException::class)
    fun writeStage(
        guard: DeadlineSocketGuard,
        stream: OutputStream,
        bytes: ByteArray,
        stage: StartupStage,
    ) {
        guard.checkAlive()
        try {
            stream.write(bytes)
        } catch (error: Exception) {
            guard.checkAlive()
            throw ReadinessException(stage, null)
        }
        guard.checkAlive()
    }

    /**
     * Removes one pair of enclosing brackets and only then trims, so " [x]" keeps its brackets
     * while "[ x ]" gives x.
     */
    fun stripIpv6Brackets(value: String): String =
        trimWhitespace(
            if (value.length >= 2 && value[0] == '[' && value[value.lastIndex] == ']') {
                value.substring(1, value.lastIndex)
            } else value,
        )

    /**
     * Finds SOCKS credentials for the inbound listening on port. First every socks inbound must
     * use a supported auth mode. Then the first socks inbound on that port with a network listen
     * address decides: noauth gives null, and password gives the last entry of accounts, or of
     * users when accounts is absent. When no inbound matches, IllegalStateException is thrown.
     */
    @Throws(JSONException::class)
    fun findSocksCredentials(root: JSONObject, port: Int): SocksAuth? {
        val inbounds = root.getJSONArray("inbounds")
        for (index in 0 until inbounds.length()) {
            val inbound = inbounds.getJSONObject(index)
            val protocol = inbound.optString("protocol").lowercase(Locale.ROOT)
            // Empty, noauth and password are the only accepted modes, compared case-sensitively;
            // an absent settings object or auth key counts as noauth.
            if (
                protocol == "socks" &&
                (inbound.optJSONObject("settings")?.optString("auth", "noauth") ?: "noauth") !in
                setOf("", "noauth", "password")
            ) throw IllegalArgumentException(
                "Unsupported explicit SOCKS auth mode",
            )
        }
        for (index in 0 until inbounds.length()) {
            val inbound = inbounds.getJSONObject(index)
            val listen = inbound.optString("listen")
            // Inbounds listening on socket paths or abstract names cannot be the TCP port being
            // probed.
            if (!isLocalPath(listen)) {
                val protocol = inbound.optString("protocol").lowercase(Locale.ROOT)
                // optInt coerces a numeric string such as "1080", but gives 0 for a missing port
                // or a range string, so such inbounds do not match.
                val listenPort = inbound.optInt("port")
                if (protocol == "socks" && listenPort == port) {
                    val settings = inbound.optJSONObject("settings") ?: JSONObject()
                    val authentication = settings.optString("auth", "noauth")
                    // Any mode other than password, including an empty one, means no credentials.
                    if (authentication != "password") return null
                    val accounts = settings.optJSONArray("accounts") ?: settings.optJSONArray("users")
                        ?: throw IllegalStateException("Proxy-only credentials are unavailable")
                    require(accounts.length() > 0) { "Proxy-only credentials are unavailable" }
                    // When there are several accounts, the last one is used.
                    val account = accounts.getJSONObject(accounts.length() - 1)
                    return SocksAuth(2, account.getString("user"), account.getString("pass"))
                }
            }
        }
        error("Proxy-only SOCKS input is unavailable")
    }

    /**
     * Looks up name ignoring case, with an exact length match; JSON null counts as absent. Two
     * keys that differ only in case throw, so aliases cannot disagree.
     */
    fun JSONObject.xdriveField(name: String): Any? {
        val matches = keys().asSequence().filter { key ->
            key.equals(name, ignoreCase = true)
        }.toList()
        if (matches.size > 1) throw IllegalArgumentException("Conflicting XDRIVE field aliases")
        return matches.firstOrNull()?.let { key ->
            opt(key).takeUnless { value -> value == null || value === JSONObject.NULL }
        }
    }

    /**
     * Matches keys by case-insensitive suffix, so "geodata" matches both geodata and a longer key
     * such as xGeoData. More than one match throws, and JSON null returns null.
     */
    fun JSONObject.getField(suffix: String): Any? {
        val matches = keys().asSequence().filter { name ->
            name.endsWith(suffix, ignoreCase = true)
        }.toList()
        if (matches.size > 1) throw IllegalArgumentException("Conflicting GeoDAT configuration fields")
        return matches.firstOrNull()?.let { key -> opt(key).takeUnless { value -> value == JSONObject.NULL } }
    }

    /**
     * Fills 32 random bytes and writes each as two lowercase hex digits, giving a 64-character
     * token; a negative byte such as -1 formats as ff.
     */
    @JvmStatic
    fun randomToken(random: SecureRandom): String {
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        return bytes.joinToString("") { value -> "%02x".format(value) }
    }

    /**
     * True only when the geodata section has a non-empty string cron value; a non-string cron
     * throws, and the schedule's syntax is not checked here.
     */
    @Throws(JSONException::class)
    fun hasGeoDatSchedule(configJson: String): Boolean {
        val geodata = geoDatSection(configJson) ?: return false
        val cron = geodata.getField("cron") ?: return false
        val schedule = cron as? String ?: throw IllegalArgumentException("Invalid GeoDAT schedule")
        return schedule.isNotEmpty()
    }

    /**
     * True for an absolute filesystem path or an abstract socket name starting with @, after
     * brackets are stripped; host names and IP literals give false.
     */
    @JvmStatic @JvmName("isLoopbackListen")
    fun isLocalPath(value: String): Boolean {
        val host = stripIpv6Brackets(value)
        return File(host).isAbsolute || host.startsWith('@')
    }

    /**
     * Folds the long s and the Kelvin sign to ASCII s and k before lowercasing, so keys written
     * with them compare equal to their ASCII forms.
     */
    fun normalizeFieldName(name: String): String =
        name.replace('\u017f', 's').replace('\u212a', 'k').lowercase(Locale.ROOT)

    /**
     * Measures, in milliseconds, the time from opening the SOCKS tunnel, through sending an HTTP
     * HEAD for probeUrl, to reading a valid status line. For https a TLS handshake with host-name
     * verification is added. Any 1xx to 5xx status counts, and the response body is never read.
     * Sockets are untracked from the guard on every exit path.
     */
    @JvmStatic @JvmName("measureDelay")
    fun clockCost(
        localPort: Int,
        socksAuth: SocksAuth?,
        probeUrl: String,
        guard: DeadlineSocketGuard,
    ): Long {
        guard.checkAlive()
        val uri = URI(probeUrl)
        if (
            uri.scheme !in setOf("http", "https") ||
            uri.host == null ||
            uri.rawUserInfo != null
        ) throw IllegalArgumentException("Invalid probe URL")
        // CR or LF anywhere in the URL is refused, since parts of it are written into the request
        // head.
        if ('\r' in probeUrl || '\n' in probeUrl) throw IllegalArgumentException("Invalid probe URL")
        val tls = uri.scheme == "https"
        val port = when {
            uri.port >= 0 -> uri.port
            tls -> 443
            else -> 80
        }
        // The clock starts before the SOCKS connect, so the tunnel setup time is included in the
        // result.
        val start = System.nanoTime()
        val socket = socksConnect(localPort, socksAuth, uri.host, port, guard)
        try {
            socket.use {
                // The TLS socket wraps the tunnel with autoClose true, so closing it also closes
                // the SOCKS socket; it is tracked on its own and untracked in the finally below.
                val connection = if (tls) {
                    ((SSLSocketFactory.getDefault() as SSLSocketFactory)
                        .createSocket(socket, uri.host, port, true) as SSLSocket)
                        .also { secure ->
                            guard.track(secure)
                            val parameters = secure.sslParameters
                            // HTTPS endpoint identification makes the handshake check the server
                            // certificate against uri.host.
                            parameters.endpointIdentificationAlgorithm = "HTTPS"
                            secure.sslParameters = parameters
                            secure.soTimeout = DeadlineSocketGuard.remainingMillis(guard)
                            try {
                                secure.startHandshake()
                            } catch (error: Exception) {
                                guard.checkAlive()
                                throw error
                            }
                            guard.checkAlive()
                        }
                } else socket
                try {
                    connection.use {
                        val rawPath = uri.rawPath.orEmpty()
                        // The request target is the raw path, or / when empty, plus any raw query;
                        // e.g. a URL ending in /a?b=1 sends HEAD /a?b=1.
                        val path = (rawPath.ifEmpty { "/" }) + (uri.rawQuery?.let { query -> "?$query" }.orEmpty())
                        // Host omits the port when it is the scheme default: https on 443 gives
                        // the bare host, and https on 8443 gives host:8443.
                        val authority = if (port == if (tls) 443 else 80) uri.host else "${uri.host}:$port"
                        guard.checkAlive()
                        try {
                            connection.getOutputStream().write(
                                "HEAD $path HTTP/1.1\r\nHost: $authority\r\nConnection: close\r\n\r\n"
                                    .toByteArray(Charsets.US_ASCII),
                            )
                        } catch (error: Exception) {
                            guard.checkAlive()
                            throw error
                        }
                        guard.checkAlive()
                        val responseInput = connection.getInputStream()
                        val response = StringBuilder()
                        val singleByte = ByteArray(1)
                        // Reads one byte at a time up to the first LF, so nothing after the status
                        // line is consumed; 1024 bytes without an LF are rejected.
                        while (true) {
                            if (response.length >= 1024) {
                                throw IllegalArgumentException("Invalid probe response")
                            }
                            guard.readStage(connection, responseInput, singleByte, StartupStage.HTTP_RESPONSE)
                            val value = singleByte[0].toInt() and 0xFF
                            if (value == '\n'.code) break
                            response.append(value.toChar())
                        }
                        val line = response.toString()
                            .trimEnd('\r')
                        // E.g. "HTTP/1.1 204 No Content" matches, while an HTTP/2 status line or a
                        // 6xx code does not.
                        if (!Regex("HTTP/1\\.[01] [1-5][0-9]{2}.*").matches(line)) {
                            throw IllegalArgumentException("Invalid probe response")
                        }
                        guard.checkAlive()
                    }
                } finally {
                    if (connection !== socket) guard.untrack(connection)
                }
            }
        } finally {
            guard.untrack(socket)
        }
        guard.checkAlive()
        // Elapsed nanoseconds are truncated to whole milliseconds.
        return (System.nanoTime() - start) / 1_000_000
    }

    /**
     * Rewrites case variants of the top-level field names and the SOCKS inbound field names to
     * canonical spellings in place, so later exact lookups such as those in findSocksCredentials
     * find them. Every inbound, and every account entry present, must be a JSON object, or
     * getJSONObject throws.
     */
    @Throws(JSONException::class)
    fun canonicalizeNativeConfig(root: JSONObject) {
        mapField(root, setOf("inbounds", "outbounds", "log", "api", "stats", "policy", "routing", "dns"))
        val inbounds = root.optJSONArray("inbounds") ?: return
        for (index in 0 until inbounds.length()) {
            val inbound = inbounds.getJSONObject(index)
            mapField(inbound, setOf("tag", "protocol", "listen", "port", "settings"))
            val settings = inbound.optJSONObject("settings") ?: continue
            mapField(settings, setOf("auth", "accounts", "users", "udp"))
            for (name in listOf("accounts", "users")) {
                val accounts = settings.optJSONArray(name) ?: continue
                for (accountIndex in 0 until accounts.length()) {
                    mapField(accounts.getJSONObject(accountIndex), setOf("user", "pass"))
                }
            }
        }
    }

    /**
     * Trims value, then maps each code point: a dot becomes an underscore, and any other point
     * goes through IDNA_MAPPING_RANGES. A row applies when the point lies in first..last and is a
     * multiple of step away from first; the point then shifts by delta. E.g. a row 65, 90, 1, 32
     * maps 66 to 98, and a step of 2 shifts only every other point.
     */
    fun normalizeIdnaInput(value: String): String {
        val trimmed = trimWhitespace(value)
        val builder = StringBuilder()
        var offset = 0
        while (offset < trimmed.length) {
            val codePoint = trimmed.codePointAt(offset)
            val replacement = if (codePoint == 0x002E) {
                '_'.code
            } else {
                val ranges = IDNA_MAPPING_RANGES
                // Binary search over the table's rows by their last code point.
                var low = 0
                // Rows are ordered by their last code point; the search finds the first row whose
                // last is at least codePoint, or the row count when there is none.
                var high = ranges.size / 4
                while (low < high) {
                    val middle = (high - low) / 2 + low
                    if (ranges[middle * 4 + 1] < codePoint) low = middle + 1 else high = middle
                }
                // The row found may still start above codePoint, so first is checked before delta
                // applies.
                if (low != ranges.size / 4) {
                    val row = low * 4
                    val first = ranges[row]
                    if (codePoint >= first && (codePoint - first) % ranges[row + 2] == 0) {
                        ranges[row + 3] + codePoint
                    } else codePoint
                } else codePoint
            }
            builder.appendCodePoint(replacement)
            // Advances two chars for a supplementary code point, so surrogate pairs are not split.
            offset += Character.charCount(codePoint)
        }
        return builder.toString()
    }

    /**
     * Reads the managed_service_lifetimes count from a capabilities reply, returning 0 on any
     * mismatch or error. The reply must be at most 4096 bytes holding one JSON object with exactly
     * stage, code and managed_service_lifetimes. Stage must be capabilities, code the integer 0,
     * and the count an integer in 0..7.
     */
    fun managedLifetimeCount(response: ByteArray?): Int {
        if (response == null) return 0
        try {
            if (response.size > 4096) return 0
            val text = response.toString(Charsets.UTF_8)
            // The raw text must name each of the three keys exactly once before a colon, so a key
            // repeated in the text is rejected whatever the parser keeps; a string value shaped
            // like one of these keys also counts.
            val names = Regex("\"(stage|code|managed_service_lifetimes)\"\\s*:")
                .findAll(text)
                .map { match -> match.groupValues[1] }
                .toList()
            val parser = JSONTokener(text)
            val message = parser.nextValue() as? JSONObject ?: return 0
            val keys = message.keys().asSequence().toSet()
            if (
                names.size != 3 || names.toSet().size != 3 ||
                parser.nextClean() != 0.toChar() ||
                keys != setOf("stage", "code", "managed_service_lifetimes") ||
                message.opt("stage") != "capabilities" ||
                message.opt("code") !is Int || message.getInt("code") != 0 ||
                message.opt("managed_service_lifetimes") !is Int
            ) return 0
            // Out-of-range counts such as 8 or -1 give 0 rather than being clamped.
            return message.getInt("managed_service_lifetimes").takeIf { lifetimes -> lifetimes in 0..7 } ?: 0
        } catch (error: Exception) {
            return 0
        }
    }

    /**
     * Rewrites one relative certificate or key path, found by key suffix, to an absolute
     * normalized path under resourceDirectory, then calls changed. Absent, non-string, empty or
     * already absolute values are left alone. E.g. certs/a.pem with resource directory R becomes
     * R/certs/a.pem.
     */
    @Throws(JSONException::class)
    fun resolveCertPath(
        resourceDirectory: File,
        changed: BoundNotifier,
        certificate: JSONObject,
        suffix: String,
    ) {
        val key = certificate.findCertKey(suffix) ?: return
        val value = certificate.opt(key) as? String ?: return
        if (value.isEmpty() || File(value).isAbsolute) return
        val resolved = resourceDirectory.resolve(value).normalize()
        certificate.put(key, resolved.absolutePath)
        changed()
    }

    /**
     * Returns the value of the single key ending in suffix, ignoring case, or null when there is
     * none; a JSON null comes back as JSONObject.NULL.
     */
    fun JSONObject.getCertField(suffix: String): Any? =
        findCertKey(suffix)?.let(::opt)

    /**
     * Returns the single key ending in suffix, ignoring case, or null when there is none; several
     * matches, e.g. both keyFile and KeyFile, throw.
     */
    fun JSONObject.findCertKey(suffix: String): String? {
        val matches = keys().asSequence().filter { name ->
            name.endsWith(suffix, ignoreCase = true)
        }.toList()
        if (matches.size > 1) throw IllegalArgumentException("Conflicting certificate configuration keys")
        return matches.firstOrNull()
    }

    /**
     * Returns the object under the suffix-matched key; an absent key or JSON null gives null, and
     * any other type throws.
     */
    fun JSONObject.getCertObject(suffix: String): JSONObject? =
        when (val value = getCertField(suffix)) {
            null, JSONObject.NULL -> null
            is JSONObject -> value
            else -> throw IllegalArgumentException("Invalid certificate configuration object")
        }

    /**
     * Walks one streamSettings object and resolves certificate paths in tlsSettings when security
     * is tls, and in the realm and xdns entries of finalmask.udp. It then follows xhttpSettings or
     * splithttpSettings, with their optional extra object, to downloadSettings, which is handled
     * recursively as another stream.
     */
    @Throws(JSONException::class)
    fun resolveCertificateFiles(
        resourceDirectory: File,
        changed: BoundNotifier,
        stream: JSONObject,
    ) {
        val security = stream.getCertField("security") as? String
        // Security is compared ignoring case; a missing or non-string value skips tlsSettings.
        if (security.equals("tls", ignoreCase = true)) {
            val tlsSettings = stream.getCertObject("tlssettings")
            if (tlsSettings != null) resolveCertificates(resourceDirectory, changed, tlsSettings)
        }
        val masks = stream.getCertObject("finalmask")?.getCertField("udp") as? JSONArray
        if (masks != null) {
            for (index in 0 until masks.length()) {
                val mask = masks.optJSONObject(index) ?: continue
                // Mask types other than realm and xdns, and a non-string type, are ignored.
                when ((mask.getCertField("type") as? String)?.lowercase(Locale.ROOT)) {
                    "realm" -> {
                        val tlsConfig = mask.getCertObject("settings")?.getCertObject("tlsconfig")
                        if (tlsConfig != null) resolveCertificates(resourceDirectory, changed, tlsConfig)
                    }
                    "xdns" -> {
                        val resolvers = mask.getCertObject("settings")?.getCertField("resolvers") as? JSONArray
                        if (resolvers != null) {
                            for (resolverIndex in 0 until resolvers.length()) {
                                val resolver = resolvers.optJSONObject(resolverIndex) ?: continue
                                val tlsConfig = resolver.getCertObject("tlsconfig")
                                if (tlsConfig != null) resolveCertificates(resourceDirectory, changed, tlsConfig)
                            }
                        }
                    }
                }
            }
        }
        // xhttpSettings wins when both are present; with neither, the walk stops here.
        var settings = stream.getCertObject("xhttpsettings")
            ?: stream.getCertObject("splithttpsettings")
            ?: return
        val extraName = settings.findCertKey("extra")
        if (extraName != null) {
            // A JSON null extra ends the walk, and a present non-object extra throws. When extra
            // exists, downloadSettings is read from inside it rather than from the transport
            // settings.
            if (settings.isNull(extraName)) return
            settings = settings.opt(extraName) as? JSONObject
                ?: throw IllegalArgumentException("Invalid certificate transport configuration")
        }
        val downloadSettings = settings.getCertObject("downloadsettings")
        if (downloadSettings != null) {
            // Each call descends one downloadSettings level and treats it as a full stream
            // settings object.
            resolveCertificateFiles(resourceDirectory, changed, downloadSettings)
        }
    }

    /**
     * Resolves certificateFile and keyFile of every object in the certificates array; non-object
     * entries and a missing array are skipped.
     */
    @Throws(JSONException::class)
    fun resolveCertificates(
        resourceDirectory: File,
        changed: BoundNotifier,
        settings: JSONObject,
    ) {
        val certificates = settings.getCertField("certificates") as? JSONArray ?: return
        for (index in 0 until certificates.length()) {
            val certificate = certificates.optJSONObject(index) ?: continue
            resolveCertPath(resourceDirectory, changed, certificate, "certificatefile")
            resolveCertPath(resourceDirectory, changed, certificate, "keyfile")
        }
    }

    /**
     * Turns an inbound port value into an ordered set of ports. An integral number gives that
     * port, or nothing for 0. A string is a comma list of ports and dash ranges, each possibly an
     * env: reference; e.g. "1080, 2000-2002" gives 1080, 2000, 2001 and 2002. Blank segments are
     * skipped, reversed ranges add nothing, and 0 is dropped.
     */
    @JvmStatic @JvmName("parsePorts")
    fun parseSocksPorts(value: Any?, environment: (String) -> String?): Set<Int> {
        // Floating-point numbers, booleans and other types are invalid, as is any integral value
        // outside 0..65535.
        val specification = when (value) {
            is Int, is Long, is Short, is Byte -> {
                val port = (value as Number).toLong()
                if (port !in 0..65_535L) invalidPort()
                return if (port == 0L) emptySet() else setOf(port.toInt())
            }
            is String -> value
            else -> invalidPort()
        }
        val ports = LinkedHashSet<Int>()
        for (segment in specification.split(',')) {
            val trimmed = trimWhitespace(segment)
            if (trimmed.isEmpty()) continue
            val fromEnvironment = trimmed.startsWith("env:")
            val cleaned = if (fromEnvironment) {
                val name = trimmed.substring(4)
                val normalized = normalizeIdnaInput(name)
                // A variable unset under both the raw and normalized names is invalid here,
                // whereas resolveEnvValue yields an empty string.
                environment(name) ?: environment(normalized) ?: invalidPort()
            } else trimmed
            // An environment value may be a port or a range but not a list; a leading minus, as in
            // -5, splits into an empty first part and fails in parsePort.
            val parts = cleaned.split(*charArrayOf('-'))
            if (parts.size !in 1..2) invalidPort()
            val start = parsePort(fromEnvironment, parts, parts.first())
            val end = parsePort(fromEnvironment, parts, parts.last())
            // E.g. 0-2 adds 1 and 2, while 9-3 adds nothing and raises no error.
            if (start <= end) ports += (start..end).filterNot { port -> port == 0 }
        }
        return ports
    }
}
