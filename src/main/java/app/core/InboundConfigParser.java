package app.core;

import app.sequences.SettingsMapper;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.routing.Settings;
import app.inbound.ManagedInboundResult;
import app.proxy.InvalidRoutingMetadataException;
import app.proxy.RoutingFailure;
import app.xray.CaseInsensitiveMatcher;

public abstract class InboundConfigParser {

  public static void throwError(RoutingFailure failure) {
    throw new InvalidRoutingMetadataException(failure);
  }

  public static ArrayList toJsonObjectList(Object value, RoutingFailure failure) {
    JSONArray array;
    if (value instanceof JSONArray) {
      array = (JSONArray) value;
    } else {
      array = null;
    }

    if (array == null) {
      throwError(failure);
      throw null;
    }

    IntProgression range = RangesKt.until(0, array.length());
    ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));

    for (Iterator iterator = range.iterator(); ((IntIterator) iterator).hasNext(); ) {
      int index = ((IntIterator) iterator).nextInt();
      Object item = array.opt(index);
      JSONObject child;
      if (item instanceof JSONObject) {
        child = (JSONObject) item;
      } else {
        child = null;
      }

      if (child == null) {
        throwError(failure);
        throw null;
      }

      result.add(child);
    }

    return result;
  }

  public static JSONObject parseJsonObject(byte[] rawJson) {
    try {
      CharsetDecoder decoder =
              Charsets.UTF_8.newDecoder()
                      .onMalformedInput(CodingErrorAction.REPORT)
                      .onUnmappableCharacter(CodingErrorAction.REPORT);

      CharBuffer decoded = decoder.decode(ByteBuffer.wrap(rawJson));
      String text = decoded.toString();
      Intrinsics.checkNotNullExpressionValue(text, "toString(...)");

      JSONTokener tokenizer = new JSONTokener(text);
      Object value = tokenizer.nextValue();
      JSONObject config;
      if (value instanceof JSONObject) {
        config = (JSONObject) value;
      } else {
        config = null;
      }

      if (config == null) {
        throwError(RoutingFailure.MALFORMED_CONFIGURATION);
        throw null;
      } else if (tokenizer.nextClean() != '\u0000') {
        // Anything after the top-level object makes the config malformed.
        throwError(RoutingFailure.MALFORMED_CONFIGURATION);
        throw null;
      }

      return config;
    } catch (InvalidRoutingMetadataException error) {
      throw error;
    } catch (Exception error) {
      throwError(RoutingFailure.MALFORMED_CONFIGURATION);
      throw null;
    }
  }

  public static Object findUniqueField(JSONObject obj, String fieldName) {
    Iterator iterator = obj.keys();
    Intrinsics.checkNotNullExpressionValue(iterator, "keys(...)");

    // More than one key matching the field name is treated as a malformed config.
    Sequence keyStream = SequencesKt.asSequence(iterator);
    CaseInsensitiveMatcher matcher = new CaseInsensitiveMatcher(fieldName, 6);
    List matches = SequencesKt.toList(SequencesKt.filter(keyStream, matcher));
    int size = matches.size();

    Object value = null;

    if (size <= 1) {
      String match = (String) CollectionsKt.firstOrNull(matches);
      return match != null ? obj.opt(match) : value;
    } else {
      throwError(RoutingFailure.MALFORMED_CONFIGURATION);
      throw null;
    }
  }

  public static String getTag(JSONObject object) {
    String value;
    Object node = findUniqueField(object, "tag");

    if (node == null || node.equals(JSONObject.NULL)) {
      value = "";
    } else if (node instanceof String) {
      value = (String) node;
    } else {
      throwError(RoutingFailure.MALFORMED_CONFIGURATION);
      throw null;
    }

    return value;
  }

  public static ManagedInboundResult buildManagedInboundResult(
          byte[] configBytes,
          int managedIndex,
          String managedTag,
          String authUser,
          Settings routing,
          Integer sourceIndex,
          ArrayList balancerIndices) {
    try {
      Intrinsics.checkNotNullParameter(authUser, "authUser");

      int count;
      byte[] sourceConfigBytes = configBytes.clone();
      JSONObject config = parseJsonObject(sourceConfigBytes);

      ArrayList inbounds = toJsonObjectList(findUniqueField(config, "inbounds"), RoutingFailure.MALFORMED_CONFIGURATION);

      Object node;
      JSONArray nodeArr;
      JSONObject account;
      boolean containsLoopback;
      String nodeStr;

      boolean isVal;

      ArrayList outbounds;

      String defaultOutbound;

      if (managedTag.length() == 0
              || authUser.length() == 0
              || managedIndex < 0
              || managedIndex >= inbounds.size()) {
        throwError(RoutingFailure.INVALID_MANAGED_INBOUND);
        throw null;
      } else {
        JSONObject managed = (JSONObject) inbounds.get(managedIndex);

        containsLoopback = getTag(managed).equals(managedTag)
                && Intrinsics.areEqual(findUniqueField(managed, "protocol"), "socks")
                && CollectionsKt
                .listOf(new String[]{"127.0.0.1", "::1"})
                .contains(findUniqueField(managed, "listen"));

        if (!containsLoopback) {
          throwError(RoutingFailure.INVALID_MANAGED_INBOUND);
          throw null;
        }

        node = findUniqueField(managed, "port");
        Number portNumber =
                !(node instanceof Number) ? null : (Number) node;

        if (portNumber == null) {
          throwError(RoutingFailure.INVALID_MANAGED_INBOUND);
          throw null;
        } else {
          double portValue = portNumber.doubleValue();
          int managedPort = (int) portValue;
          if (!(Math.abs(portValue) <= Double.MAX_VALUE)
                  || !(portValue >= 1.0)
                  || !(portValue <= 65535.0)
                  || (double) managedPort != portValue) {
            throwError(RoutingFailure.INVALID_MANAGED_INBOUND);
            throw null;
          } else {
            node = findUniqueField(managed, "settings");
            JSONObject child5;
            if (node instanceof JSONObject) {
              child5 = (JSONObject) node;
            } else {
              child5 = null;
            }

            if (child5 == null
                    || !Intrinsics.areEqual(findUniqueField(child5, "auth"), "password")) {
              throwError(RoutingFailure.INVALID_MANAGED_INBOUND);
              throw null;
            } else {
              node = findUniqueField(child5, "accounts");
              nodeArr = !(node instanceof JSONArray) ? null : (JSONArray) node;

              if (nodeArr == null || nodeArr.length() != 1) {
                throwError(RoutingFailure.INVALID_MANAGED_INBOUND);
                throw null;
              } else {
                node = nodeArr.opt(0);
                account = !(node instanceof JSONObject) ? null : (JSONObject) node;

                if (account == null
                        || !Intrinsics.areEqual(findUniqueField(account, "user"), authUser)) {
                  throwError(RoutingFailure.INVALID_MANAGED_INBOUND);
                  throw null;
                } else {
                  node = findUniqueField(account, "pass");
                  nodeStr = !(node instanceof String) ? null : (String) node;

                  if (nodeStr == null || nodeStr.length() <= 0) {
                    throwError(RoutingFailure.INVALID_MANAGED_INBOUND);
                    throw null;
                  } else {
                    int count2;
                    if (inbounds.isEmpty()) {
                      count2 = 0;
                    } else {
                      count = 0;

                      for (Object inbound : inbounds) {
                        JSONObject ob = (JSONObject) inbound;

                        if (getTag(ob).equals(managedTag)) {
                          ++count;
                          if (count < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                          }
                        }
                      }

                      count2 = count;
                    }

                    if (count2 != 1) {
                      throwError(RoutingFailure.INVALID_MANAGED_INBOUND);
                      throw null;
                    }

                    if (routing.sourceInboundIndex != null) {
                      if (sourceIndex == null) {
                        throwError(RoutingFailure.INVALID_SOURCE_INBOUND);
                        throw null;
                      } else {
                        isVal =
                                sourceIndex >= 0
                                        && sourceIndex < inbounds.size()
                                        && sourceIndex != managedIndex;

                        if (!isVal) {
                          throwError(RoutingFailure.INVALID_SOURCE_INBOUND);
                          throw null;
                        }
                      }
                    } else if (sourceIndex != null) {
                      throwError(RoutingFailure.INVALID_SOURCE_INBOUND);
                      throw null;
                    }

                    String configuredTag = routing.defaultOutboundTag;
                    defaultOutbound = configuredTag != null ? configuredTag : "";

                    if (defaultOutbound.length() > 0) {
                      node = findUniqueField(config, "outbounds");
                      outbounds = toJsonObjectList(node, RoutingFailure.INVALID_DEFAULT_OUTBOUND);

                      if (outbounds.isEmpty()) {
                        count = 0;
                      } else {
                        int matched = 0;

                        for (Object outbound : outbounds) {
                          JSONObject ob2 = (JSONObject) outbound;

                          if (getTag(ob2).equals(defaultOutbound)) {
                            ++matched;
                            if (matched < 0) {
                              CollectionsKt.throwCountOverflow();
                              throw null;
                            }
                          }
                        }

                        count = matched;
                      }

                      if (count != 1) {
                        throwError(RoutingFailure.INVALID_DEFAULT_OUTBOUND);
                        throw null;
                      }
                    }

                    List locked = CollectionsKt.toList(balancerIndices);
                    boolean noGuardRules = locked.isEmpty();

                    if (!noGuardRules) {
                      node = findUniqueField(config, "routing");
                      JSONObject routingConfig;
                      if (node instanceof JSONObject) {
                        routingConfig = (JSONObject) node;
                      } else {
                        routingConfig = null;
                      }

                      if (routingConfig == null) {
                        throwError(RoutingFailure.INVALID_GUARD_RULES);
                        throw null;
                      } else {
                        ArrayList rules = toJsonObjectList(findUniqueField(routingConfig, "rules"), RoutingFailure.INVALID_GUARD_RULES);
                        boolean allUnique = CollectionsKt.toSet(locked).size() == locked.size();

                        if (!allUnique) {
                          throwError(RoutingFailure.INVALID_GUARD_RULES);
                          throw null;
                        } else {
                          // A guard rule must exist, route to a plain outbound tag
                          // and list only non-empty inbound tags.
                          boolean anyInvalid = false;
                          Iterator indexIterator = locked.iterator();

                          while (indexIterator.hasNext()) {
                            int ruleIndex = ((Number) indexIterator.next()).intValue();
                            if (ruleIndex < 0 || ruleIndex >= rules.size()) {
                              anyInvalid = true;
                              break;
                            }

                            JSONObject rule = (JSONObject) rules.get(ruleIndex);
                            boolean ruleValid = false;

                            checkRule:
                            {
                              node = findUniqueField(rule, "outboundTag");
                              nodeStr =
                                      !(node instanceof String) ? null : (String) node;

                              if (nodeStr == null || nodeStr.length() <= 0) {
                                break checkRule;
                              }

                              node = findUniqueField(rule, "balancerTag");
                              if (node != null && !node.equals(JSONObject.NULL) && !node.equals("")) {
                                break checkRule;
                              }

                              node = findUniqueField(rule, "webhook");
                              if (node != null && !node.equals(JSONObject.NULL)) {
                                break checkRule;
                              }

                              List targetTags;
                              Object value7 = findUniqueField(rule, "inboundTag");

                              if (value7 instanceof String) {
                                targetTags = StringsKt.split((CharSequence) value7, new char[]{','}, false, 0);
                              } else if (value7 instanceof JSONArray) {
                                JSONArray tagArray = (JSONArray) value7;
                                IntProgression rawTags = RangesKt.until(0, tagArray.length());
                                ArrayList mappedTags = new ArrayList(CollectionsKt.collectionSizeOrDefault(rawTags, 10));
                                Iterator mappedIterator = rawTags.iterator();

                                while (((IntIterator) mappedIterator).hasNext()) {
                                  Object targetTag = tagArray.opt(((IntIterator) mappedIterator).nextInt());
                                  String targetTagStr = !(targetTag instanceof String) ? null : (String) targetTag;
                                  if (targetTagStr == null) {
                                    break checkRule;
                                  }

                                  mappedTags.add(targetTagStr);
                                }

                                targetTags = mappedTags;
                              } else {
                                break checkRule;
                              }

                              if (targetTags.isEmpty()) {
                                break checkRule;
                              }

                              Iterator tagIter = targetTags.iterator();
                              while (tagIter.hasNext()) {
                                String tag = (String) tagIter.next();
                                if (tag.length() <= 0) {
                                  break checkRule;
                                }
                              }

                              ruleValid = true;
                            }

                            if (!ruleValid) {
                              anyInvalid = true;
                              break;
                            }
                          }

                          if (anyInvalid) {
                            throwError(RoutingFailure.INVALID_GUARD_RULES);
                            throw null;
                          }
                        }
                      }
                    }

                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(sourceConfigBytes);
                    Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                    String sourceSha256Hex = ArraysKt.joinToString(digest, "", "", "", -1, "...", new SettingsMapper(15));
                    JSONObject metadata =
                            (new JSONObject())
                                    .put("version", 1)
                                    .put("source_sha256", sourceSha256Hex)
                                    .put("managed_inbound_index", managedIndex)
                                    .put("managed_inbound_tag", managedTag)
                                    .put("auth_user", authUser)
                                    .put("guard_rule_indices", new JSONArray(locked));

                    if (sourceIndex != null) {
                      metadata.put("source_inbound_index", (int) sourceIndex);
                    }

                    if (defaultOutbound.length() > 0) {
                      metadata.put("default_outbound_tag", defaultOutbound);
                    }

                    String json = metadata.toString();
                    Intrinsics.checkNotNullExpressionValue(json, "toString(...)");

                    byte[] metadataBytes = json.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(metadataBytes, "getBytes(...)");

                    return new ManagedInboundResult(sourceConfigBytes, metadataBytes, sourceSha256Hex);
                  }
                }
              }
            }
          }
        }
      }
    } catch (Throwable undeclared) {
      throw rethrowUnchecked(undeclared);
    }
  }

  // Rethrows a checked throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
