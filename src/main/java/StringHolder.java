/**
 * Plain data holder grouping a heading, a meaning and a date string.
 */
final class StringHolder
{
  String heading;
  String meaning;
  String date;
}
