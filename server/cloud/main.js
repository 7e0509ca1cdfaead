// Parse defines equality on an array field as "the array holds the value"
// (SignupProfileActivity: whereEqualTo("uuid", androidId)); parse-server on PostgreSQL does not,
// so such a query is asked as $all of that one value.
Parse.Cloud.beforeFind('SignData', (request) => {
  const json = request.query.toJSON();
  const uuid = json.where && json.where.uuid;
  if (typeof uuid === 'string') {
    json.where.uuid = { $all: [uuid] };
    return Parse.Query.fromJSON('SignData', json);
  }
});
